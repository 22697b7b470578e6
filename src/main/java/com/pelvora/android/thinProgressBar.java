/*
 * Custom view drawing a thin green progress line: a faint full-length track, then a solid segment
 * whose length is the progress percentage of a 256 px bar, both starting 32 px from the left.
 */
package com.pelvora.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

public class thinProgressBar extends View {
	int _width;
	int _height;
	int _progress=100;
	int _barwidth;
	public thinProgressBar(Context context,AttributeSet attrs) {
		 super(context,attrs);
		 _barwidth=256;
	}
	public thinProgressBar(Context context) {
		 super(context);
		_barwidth=256;
	}


	/**
	 * The new value shows at the next draw pass.
	 */
	public void setProgress(int progress){
		_progress=progress;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		// Progress 50 gives (50 / 100) * 256 = 128, so the bright line runs from x 32 to 160;
		// values are not clamped, and 150 gives 384.
		int dw=(int)((_progress/100f)*_barwidth);
		
		Paint p=new Paint();
		p.setColor (Color.GREEN);
		p.setStyle( Style.STROKE );
		p.setStrokeWidth(5);
		p.setStrokeCap(Cap.ROUND);
		p.setAlpha(100);
		canvas.drawColor(Color.BLACK);
		canvas.drawLine(32, 3, 32 + _barwidth, 3, p);
		p.setAlpha(255);
		canvas.drawLine(32, 3, 32 + dw, 3, p);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		_height = MeasureSpec.getSize(heightMeasureSpec);
		_width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(_width, _height);
	}

}
