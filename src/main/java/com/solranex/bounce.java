/*
 * Animates a red ball bouncing inside the screen. onCreate derives a scale factor from the screen
 * height, sizes the radius from it, shows a custom view and starts a background thread. Every 15
 * ms that thread moves the ball, bounces it off the edges and posts a REFRESH message. The
 * message's handler invalidates the view, and onDraw paints the circle at the activity's shared
 * location fields. Position, velocity and scale live in the activity and are read and written by
 * the thread, Ball and the view without synchronization. onDestroy interrupts the thread, which
 * then ends.
 */
package com.solranex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

public class bounce extends Activity 
{
	class bounceThread extends Thread
	{
		public void run()
		{
			Looper myLooper = Looper.myLooper();
			Looper mainLooper = Looper.getMainLooper();
			// A plain Thread has no Looper unless one is prepared, so the handler binds to the
			// main looper and handleMessage, including invalidate, runs on the UI thread.
			if (myLooper == null)
				handler = new EventHandler(mainLooper);
			else
				handler = new EventHandler(myLooper);
			
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int maxX = dm.widthPixels;
			int maxY = dm.heightPixels;
			int initX = maxX / 2;
			int initY = maxY / 2;
			float velocity = 4;
			
			Ball ball = new Ball();
			
			ball.initialize(initX, initY, velocity, (int)scaleRadius, Color.RED, scaleFactor);
			int sleep_time = 15;
			while (true)
			{
				///ball进行碰撞检测并更新位置
				ball.move(maxX, maxY);
				// Runs after move, so a velocity sign flipped by a collision only changes the step
				// taken on the next pass.
				ball.autoSpeed(velocityX, velocityY, scaleFactor);
				handler.removeMessages(REFRESH);
				Message msg = new Message();
				msg.what = REFRESH;
				///sends the message to the system and tells it when to 'redraw' the current view by invalidating it(redraw)
				handler.sendMessage(msg);
				try
				{
					Thread.sleep(sleep_time);
					}
				catch (InterruptedException e){
					// onDestroy interrupts the thread, which ends the animation
					return;
				}
			}
		}
	}
	
	public class Ball
	{
		float speedVelocityX;
		float speedVelocityY;
		float speedFactor = 1;
		int radius;
		float scaleFactor;
		float minScaleFactor = 0.1f;
		float maxScaleFactor = 2.8f;
		float heightScaleFactor = 180f;
		
		///init ball
		public void initialize(int x, int y, float velocity, int radius, int color, float scale)
		{
			locationX = x;
			locationY = y;
			velocityX = velocityY = velocity;
			this.radius = radius;
			autoSpeed(velocityX, velocityY, scale);
		}
		///ball speed
		public void autoSpeed(float velocityX, float velocityY, float scale)
		{
			// The factor is clamped to 0.45 to 1.3 times the base velocity; for example, scale 0.5
			// gives 0.55, so a velocity of 4 becomes a step of 2.2 px.
			speedFactor = scale * 1.1f;
			speedFactor = Math.max(speedFactor, 0.45f);
			speedFactor = Math.min(speedFactor, 1.3f);
			
			speedVelocityX = speedFactor * velocityX;
			speedVelocityY = speedFactor * velocityY;
		}
		public void move(int maxX, int maxY)
		{
			locationX += speedVelocityX;
			locationY += speedVelocityY;
			// Removes the bar heights measured in onWindowFocusChanged; both stay 0 until the
			// window first gains focus, so early bottom bounces use the full height.
			maxY -= statusBarHeight;
			maxY -= titleBarHeight;
			///boundary collision detection
			///right boundary collision
			if (locationX >= maxX - (int)scaleRadius + 1)
			{
				velocityX = -velocityX;
				locationX = (maxX - (int)scaleRadius) + 2;
			}
			///bottom boundary collision
			if (locationY >= maxY - (int)scaleRadius + 1)
			{
				velocityY = -velocityY;
				locationY = (maxY - (int)scaleRadius)+ 2;
			}
			///left boundary collision
			if (locationX <= scaleRadius)
			{
				// Uses abs rather than negation so the ball always heads back inward, even if it
				// is already moving inward.
				velocityX = Math.abs(velocityX);
				locationX = scaleRadius - 1;
			}
			///top boundary collision
			if (locationY <= scaleRadius)
			{
				velocityY = Math.abs(velocityY);
				locationY = scaleRadius - 1;
			}
		}
	}
	
	public class SampleView extends View
	{
		public Paint paint = new Paint();
		/**
		 * 注意声明使用new来申请Paint对象，设置了paint反锯齿Color
		 * @param context
		 */
		public SampleView(Context context)
		{
			super(context);
			paint.setAntiAlias(true);
			paint.setColor(Color.RED);
		}
		
		/**
		 * draw filled circle, animation
		 */
		@Override
		protected void onDraw(Canvas canvas)
		{
			canvas.drawColor(Color.WHITE);
			paint.setStyle(Style.FILL);
			canvas.drawCircle((int)locationX, (int)locationY, (int)(scaleRadius), paint);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int maxX = dm.widthPixels;
		int maxY = dm.heightPixels;
		locationX = maxX / 2;
		locationY = maxY / 2;
		///Call readjustment scaleFactor
		scaleFactor = Math.max(maxY / heightScaleFactor, minScaleFactor);
		scaleFactor = Math.min(scaleFactor, maxScaleFactor);
		scaleRadius = 28 * scaleFactor;
		v = new SampleView(this);
		setContentView(v);
		(thread = new bounceThread()).start();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		thread.interrupt();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		Rect mRect = new Rect();
		///获得状态栏高度
		getWindow().getDecorView().getWindowVisibleDisplayFrame(mRect);
		// The visible frame's top is taken as the status bar height; the content view's top minus
		// that gives the title bar height.
		statusBarHeight = mRect.top;
	    titleBarHeight = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop() - statusBarHeight;
	}
    
	int statusBarHeight = 0;
	int titleBarHeight = 0;
	float minScaleFactor = 0.1f;
	float maxScaleFactor = 2.8f;
	float heightScaleFactor = 180f;
    float scaleFactor;
    float scaleRadius = 28.0f;
    float locationX = 0.0f;
    float locationY = 0.0f;
    float velocityX;
    float velocityY;
    public EventHandler handler;
    public SampleView v;
    bounceThread thread;
    final static int REFRESH = 0x01;
    
    public class EventHandler extends Handler 
    {
		public EventHandler(Looper looper) 
		{
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
				case REFRESH:
					// Forces onDraw to run again with the latest location fields.
					v.invalidate();
					break;
				default:
					break;
			}
		}
	}
    
}
