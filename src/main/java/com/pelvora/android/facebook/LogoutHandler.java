package com.pelvora.android.facebook;

/**
 * Signs out, forgets the stored Session and runs "login".
 */
public class LogoutHandler extends Handler {

	@Override
	public void run() {
		Session session = Session.restore(getActivity());
		if (session != null)
			session.getFb().logout(getActivity());
		Session.clearSavedSession(getActivity());
		dispatcher.runHandler("login");
	}
}
