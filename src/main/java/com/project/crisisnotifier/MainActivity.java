/*
 * Main screen that sends an SMS alert to the saved emergency contacts when the help button is
 * pressed. onCreate loads the user's name, details, password and three contacts from default
 * shared preferences, which Contacts and Settings write. A click on help calls getloc. getloc
 * waits for a location callback, optionally turns the coordinates into an address, then calls
 * sendmessage once for each contact that has a number. The settings button guards the path to
 * Settings behind a password dialog.
 */
package com.project.crisisnotifier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.gsm.SmsManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends Activity 
{
	MyLocation myLocation;
	Address address;
	String s_addr;
	/**
	 * lat, lon and addflg change only when a network is present and a lookup is tried. addflg
	 * becomes 1 only when an address is found.
	 */
	double lat = 0.00,lon = 0.00;
	int addflg=0;
	ImageButton ib_close,ib_settings,ib_help;
	TextView tv_title,tv_hint,tv_disp;
	String s_msg,s_det;
	Intent in;
	private Handler sen_handler;
	String s_pname,s_pwd;
	String s_mno1,s_name1,s_mno2,s_name2,s_mno3,s_name3;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ib_close=(ImageButton)findViewById(R.id.close);
		ib_settings=(ImageButton)findViewById(R.id.settings);
		ib_help=(ImageButton)findViewById(R.id.help);
		tv_title=(TextView)findViewById(R.id.title);
		tv_hint=(TextView)findViewById(R.id.hint);
		tv_disp=(TextView)findViewById(R.id.disp);
		Typeface font = Typeface.createFromAsset(getAssets(), "font/Mary Jane Small Caps.ttf");
		tv_title.setTypeface(font);
		tv_disp.setTypeface(font);
		tv_hint.setTypeface(font);
		try
		{
			// Every default is empty, so contacts never saved are skipped when alerts are sent.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
			s_pname = prefs.getString("uname", "");
			// A fixed default is used until a password is saved from Settings. The value is read
			// once, here, so a change takes effect only in a newly created MainActivity.
			s_pwd = prefs.getString("pwd", "0000");
			s_det = prefs.getString("details", "");
			s_name1 = prefs.getString("s_n1","");
			s_mno1 = prefs.getString("s_m1","");
			s_name2 = prefs.getString("s_n2","");
			s_mno2 = prefs.getString("s_m2","");
			s_name3 = prefs.getString("s_n3","");
			s_mno3 = prefs.getString("s_m3","");
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		sen_handler = new Handler();
		try
		{
			ib_close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) 
				{
					MainActivity.this.finish();
					System.exit(0);
				}
			});
			ib_settings.setOnClickListener(new View.OnClickListener() 
			{
			
				@Override
				public void onClick(View arg0) 
				{
					LayoutInflater li = LayoutInflater.from(MainActivity.this);
					View promptsView = li.inflate(R.layout.password, null);
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
					alertDialogBuilder.setView(promptsView);
					final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
					alertDialogBuilder.setCancelable(false)
							.setPositiveButton("Authenticate", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// The typed text is compared untrimmed, while Settings saves a
									// trimmed password. Extra spaces typed here therefore make the
									// check fail.
									if (userInput.getText().toString().equals(s_pwd)) 
									{
										display("Authentication Success");
										in = new Intent(MainActivity.this,Settings.class);
										startActivity(in);
										MainActivity.this.finish();
									} 
									else 
									{
										display("Authentication Failure");
										dialog.cancel();
									}
								}
							})
							.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
								// Cancel closes the dialog and also finishes this activity.
								public void onClick(DialogInterface dialog, int id) {
									MainActivity.this.finish();
									dialog.cancel();
								}
							});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			});
			ib_help.setOnClickListener(new View.OnClickListener() 
			{
		
				@Override
				public void onClick(View v) 
				{
					// The click restores the normal image and starts the location and alert
					// sequence.
					ib_help.setBackgroundResource(R.drawable.help);
					getloc();
				}
			});
			// Returning false leaves the event unconsumed, so the click listener still fires after
			// the pressed image is shown.
			ib_help.setOnTouchListener(new View.OnTouchListener() 
			{
		
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					ib_help.setBackgroundResource(R.drawable.help1);
					return false;
				}
			});
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Asks MyLocation for a fix. The callback first shows the raw coordinates. It looks up an
	 * address only when a network is connected; without one, or without an address, the messages
	 * carry the coordinates, as SMS needs no data connection.
	 */
	public void getloc()
	{
		// Each press creates a new MyLocation request. All of the work below happens later, inside
		// the callback.
		myLocation = new MyLocation();
        myLocation.getLocation(this, new MyLocation.LocationResult() 
        {
            @Override
            public void gotLocation(Location location) 
            {
                try
                {
                    tv_disp.setText("LAT - "+location.getLatitude()+"\nLON - "+location.getLongitude()+"\nWaiting For Address");
    				// place starts as the coordinates, such as "LAT - 12.97, LON - 77.59", and is
    				// replaced only when an address is found.
    				String place = "LAT - "+location.getLatitude()+", LON - "+location.getLongitude();
    				if(checkInternetConnection())
    				{
    					Geocoder gc = new Geocoder(MainActivity.this, Locale.getDefault());
    					try 
    					{	
    						addflg=0;
    						lat=location.getLatitude();
    						lon=location.getLongitude();
    						// Asks for at most one address. If the list is empty, the messages and
    						// the display keep the coordinates.
    						List<Address> addresses = gc.getFromLocation(lat,lon,1);
    						if (addresses.size() > 0)
    						{	
    							addflg=1;
    							address = addresses.get(0);
    							// A one-line address has no second line.
    							String line2 = address.getAddressLine(1) == null ? "" : address.getAddressLine(1);
    							// The two lines are joined with a comma: lines "A" and "B" give
    							// "A, B", while a lone line "A" gives just "A".
    							place = address.getAddressLine(0)+(line2.equals("") ? "" : ", "+line2);
    							tv_disp.setText("You are in : \n "+address.getAddressLine(0)+"\n"+line2);
    						}
    					}
    					catch (Exception e) 
    					{
    						e.printStackTrace();
    						display("Address lookup failed");
    					}
    				}
    				// The message body is built once. Each contact then gets it with their own
    				// name as the greeting.
    				s_addr = "Mr/Mrs "+s_pname+" is in Emergency Condition. His Condition is "+s_det+". Now he/she is in the location : \n"+place;
    				if(!s_mno1.equals(""))
    				{
        				String cont="Hi Mr/Mrs "+s_name1+", "+s_addr;
        				sendmessage(s_mno1,cont);
    				}
    				if(!s_mno2.equals(""))
    				{
        				String cont="Hi Mr/Mrs "+s_name2+", "+s_addr;
        				sendmessage(s_mno2,cont);
    				}
    				if(!s_mno3.equals(""))
    				{
        				String cont="Hi Mr/Mrs "+s_name3+", "+s_addr;
        				sendmessage(s_mno3,cont);
    				}
                }
                catch (Exception e) 
                {
					e.printStackTrace();
                }
            }
        });
	}
	/**
	 * Shows the number and text in a toast, then hands the text to the SMS service.
	 */
	public void sendmessage(String no,String msg)
	{
		try
		{
			display(no+"  "+msg);
			SmsManager smsManager = SmsManager.getDefault();
			// divideMessage splits text longer than one SMS into parts that are sent as a single
			// multipart message.
			ArrayList<String> parts = smsManager.divideMessage(msg);
			// With null sent and delivery intents, no result comes back. Only exceptions thrown
			// during this call reach the catch below.
			smsManager.sendMultipartTextMessage(no	, null,parts, null, null);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			display("Error in sending message");
		}
	}
	public void display(String msg){
		Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Returns false, after a long toast, when there is no active network or the active one is
	 * unavailable or not connected.
	 */
	private boolean checkInternetConnection() 
	{
		ConnectivityManager conMgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		if (conMgr.getActiveNetworkInfo() == null || !conMgr.getActiveNetworkInfo().isAvailable() || !conMgr.getActiveNetworkInfo().isConnected()) 
		{
			Toast.makeText(getApplicationContext(), "No Network Connection ",Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
}
