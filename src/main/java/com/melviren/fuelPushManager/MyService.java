/*
 * Runs a background countdown of six timers kept in the "TimeToNotify" preferences and posts a
 * notification as each one runs out. A Handler runs one tick per second: the first tick loads the
 * timers into fields, and every tick decrements them, writes them back, checks each against its
 * firing window and then posts the next tick. The ticks end when every timer has passed its
 * window, or when the static StopService flag is true, in which case all stored timers are first
 * set to zero. Each notification opens the launch activity of the package named in PackageName.
 */
package com.melviren.fuelPushManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class MyService extends Service {
	/**
	 * While false, the next tick reloads all timers from preferences; onCreate and the stop path
	 * set it back to false.
	 */
	public static boolean isServiceActive = false;
	public static boolean StopService = false;
	public static String ReminderText;
	public static String EnergyText;
	/**
	 * Package whose icon and launch intent are used by showPush.
	 */
	public final String PackageName = "com.aag.boss.strike";
	
	private final Handler mHandler = new Handler();
	
	/**
	 * Each tick posts the next one only from inside updateTime, so an exception ends the chain and
	 * stops the service instead of leaving it idle.
	 */
	Runnable mUpdateTime = new Runnable() {
	      public void run() {
	    	  try
	    	  {
	    		  updateTime();
	    	  }
	    	  catch(Exception e)
	    	  {
	    		  stopSelf();
	    	  }
	      }
	   };
	   
	    
	@Override	 
	public void onCreate() {	     
		super.onCreate();
		// Static flags can keep their values from an earlier instance in the same process, so they
		// are cleared here to make the first tick load from preferences.
		isServiceActive = false;
		 StopService = false;
		 stopTimer();
	     Log.e("", " Service Start");
	     // The first tick runs one second after creation.
	     mHandler.postDelayed(mUpdateTime, 1000);		
	 }
	 
	
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) 
	{		
		// If the system kills the service, it may recreate it, and onCreate then resumes the
		// countdown from the values last committed.
		return Service.START_STICKY;		
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}
	
	/**
	 * The energy timer counts in milliseconds, 1000 per tick, and the other five count one unit
	 * per tick.
	 */
	int energyPushTimeLeft;
	int reminderTimeLeft;
	int healthTimeLeft;
	int dailyTimeLeft;
	int weeklyTimeLeft;
	int monthlyTimeLeft;
	
	// Called once a second: counts down the stored timers and shows a notification when one runs out
	void updateTime()
	{ 
		  Log.e("",   " timer started ");
		  
		  // Stop path: clears any queued tick, zeroes every stored timer and ends the service.
		  if(StopService)
		  {
			  mHandler.removeCallbacks(mUpdateTime);
			  Log.e("",   " pause service called");
			  
				SharedPreferences settings = getApplicationContext().getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);	// reset all timers
				SharedPreferences.Editor prefEditor = settings.edit();
				prefEditor.putInt("TimeInMilis",0);				
				prefEditor.commit();
				prefEditor.putInt("ReminderCallDuration",0);				
				prefEditor.commit();
				prefEditor.putInt("healthTimer",0);				
				prefEditor.commit();
				prefEditor.putInt("dailyLeaderBoardTimer",0);				
				prefEditor.commit();
				prefEditor.putInt("weaklyLeaderBoardTimer",0);				
				prefEditor.commit();
				prefEditor.putInt("MonthlyLeaderBoardTimer",0);				
				prefEditor.commit();
				
			  isServiceActive = false;
			  stopSelf(); 
		  }
		  else
		  {
			   
			  if(!isServiceActive )
			  {
				  isServiceActive = true;
				  
			     // Preferences are read only on this first pass; later ticks work from the fields
			     // and only write back.
			     SharedPreferences settings = getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
			     energyPushTimeLeft = settings.getInt("TimeInMilis",0);				
				Log.e("",   " energyPushTime = "+energyPushTimeLeft);
				
				
				reminderTimeLeft = settings.getInt("ReminderCallDuration",0);				
					Log.e("",   " timeReminder = "+reminderTimeLeft);
					
					healthTimeLeft = settings.getInt("healthTimer",0);
					dailyTimeLeft = settings.getInt("dailyLeaderBoardTimer",0);
					weeklyTimeLeft = settings.getInt("weaklyLeaderBoardTimer",0);
					monthlyTimeLeft = settings.getInt("MonthlyLeaderBoardTimer",0);
					
			  }			  
				
			  
			  // Example: a stored 3000 becomes 2000, 1000, 0 and then -1000 on the fourth tick,
			  // which falls in the firing window below.
			  energyPushTimeLeft =  energyPushTimeLeft-1000;	
			  
				
				Log.e("",   ""+energyPushTimeLeft);
				// Every value is committed on each tick so that a recreated service continues from
				// the time still left.
				SharedPreferences settings = getApplicationContext().getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);	// store values
				SharedPreferences.Editor prefEditor = settings.edit();
				prefEditor.putInt("TimeInMilis",energyPushTimeLeft);				
				prefEditor.commit();
				
				reminderTimeLeft =  reminderTimeLeft-1;
				Log.e("",   ""+reminderTimeLeft);
				prefEditor.putInt("ReminderCallDuration",reminderTimeLeft);				
				prefEditor.commit();
				
				
				healthTimeLeft =  healthTimeLeft-1;
				Log.e("Health Time Left",   ""+healthTimeLeft);
				prefEditor.putInt("healthTimer",healthTimeLeft);				
				prefEditor.commit();
				
				dailyTimeLeft =  dailyTimeLeft-1;
				Log.e("Daily Time Left",   ""+dailyTimeLeft);
				prefEditor.putInt("dailyLeaderBoardTimer",dailyTimeLeft);				
				prefEditor.commit();
				
				weeklyTimeLeft =  weeklyTimeLeft-1;
				Log.e("Weekly Time Left",   ""+weeklyTimeLeft);
				prefEditor.putInt("weaklyLeaderBoardTimer",weeklyTimeLeft);				
				prefEditor.commit();
				
				monthlyTimeLeft =  monthlyTimeLeft-1;
				Log.e("Monthly Time Left",   ""+monthlyTimeLeft);
				prefEditor.putInt("MonthlyLeaderBoardTimer",monthlyTimeLeft);				
				prefEditor.commit();
				
			  
				 // The window is exactly one step wide, so each countdown fires once; a timer
				 // stored as 0 reaches -1000 on the first tick and fires at once.
				 if( (energyPushTimeLeft<0) && (energyPushTimeLeft>=-1000))
				 {	
						showPush("Energy is Full","Your energy is full. Come back and free the city of mafia!",1);
												
				 }
				 
				 
				 // The one-unit timers fire on the tick that takes them from 0 to -1.
				 if( (reminderTimeLeft<0) && (reminderTimeLeft>=-1))
				 {	
						showPush("Come Back!", "Come back, get rid of the mafia. World needs you!",2);						
				 }
				
				 
				 
				 if( (healthTimeLeft<0) && (healthTimeLeft>=-1))
				 {	
						showPush("Your purchase is complete","Your purchase is complete",3);						
				 }
				 
				
				 if( (dailyTimeLeft<0) && (dailyTimeLeft>=-1))
				 {	
						showPush("Your upgrade is complete","Your upgrade is complete",4);						
				 }
				 
				
				 if( (weeklyTimeLeft<0) && (weeklyTimeLeft>=-1))
				 {	
						showPush("Weekly competition has ended","Click to Claim Your Rewards",5);						
				 }
				 
				
				
				 if( (monthlyTimeLeft<0) && (monthlyTimeLeft>=-1))
				 {	
						showPush("Monthly competition has ended","Click to Claim Your Rewards",6);						
				 }
				 
				 
				 // A timer leaves its window one tick after firing. Example: energy at -1000 is
				 // not below -1000, so one more tick runs before the service can stop.
				 if((monthlyTimeLeft<-1) && (weeklyTimeLeft<-1) && (dailyTimeLeft<-1)&& (healthTimeLeft<-1) && (reminderTimeLeft<-1) && (energyPushTimeLeft<-1000))
				 {
					 Log.e("",   " Stopping Service ");
					 stopSelf();
				 }
				 else
		  		 {
		  			  mHandler.postDelayed(mUpdateTime, 1000);
		  		 }
		  }		
					
		

	}
	
	/**
	 * The id serves as both the PendingIntent request code and the notification id, so each of the
	 * six kinds keeps a separate intent and replaces only its own earlier notification.
	 */
	void showPush(CharSequence title,CharSequence disc,int id)
	  {
		Log.e("showPush",title.toString());		
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);	// Get the system notification manager

		 int icon;
		 try {
			icon = getPackageManager().getApplicationInfo(PackageName, 0).icon;
		} catch (PackageManager.NameNotFoundException e) {
			// Fallback looks up a drawable named app_icon in this app's resources; getIdentifier
			// returns 0 when none exists.
			icon = getResources().getIdentifier("app_icon", "drawable", PackageName);
			e.printStackTrace();
		}
		
		Notification notification = new Notification( icon, title,System.currentTimeMillis()); 		// Define the notification settings.		
		
		// getLaunchIntentForPackage returns null when the package has no launch activity, and the
		// addFlags call below then throws, which ends the tick chain.
		Intent intent = getPackageManager().getLaunchIntentForPackage(PackageName);		// Launch intent of the game, started when the notification is clicked
		
		
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service, not
		// from an activity.
		PendingIntent pendingIntent = PendingIntent.getActivity(this,id, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
		
		notification.setLatestEventInfo(this, title, disc, pendingIntent);		// Set the info for the views that show in the notification panel.				
			 
		notification.flags |= Notification.FLAG_AUTO_CANCEL;		// Hide the notification after it is selected
		
		notification.defaults |= Notification.DEFAULT_SOUND;		// notification will play the default sound
		notification.defaults |= Notification.DEFAULT_VIBRATE;		//  notification will vibrate 
		
		
		if (mNotificationManager != null)
		{
			mNotificationManager.notify(id, notification);
		}		
				
	  }
	
	 /**
	  * Removes the queued tick and ignores any exception that occurs.
	  */
	 public void stopTimer() 
		 {
		
		     try {
		       mHandler.removeCallbacks(mUpdateTime);
		    
		    } catch (Exception e) {
		    	
		    }
			 
		 }
	 

}
