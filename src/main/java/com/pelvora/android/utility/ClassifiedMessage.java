package com.pelvora.android.utility;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One entry of a classified's "messages" list. Nothing reads its fields, so Jackson skips them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClassifiedMessage {
}
