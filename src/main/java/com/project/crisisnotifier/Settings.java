/*
 * Settings hub that leads either to the Contacts editor or to a dialog that changes the password.
 * The password is stored under the "pwd" preference key, which MainActivity compares against
 * before opening this screen. Each navigation starts the target activity and finishes this one.
 * Back goes to a new MainActivity, which reloads the preferences in its onCreate and so sees a
 * changed password.
 */
package com.project.crisisnotifier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class Settings extends Activity 
{
	ImageButton ib_close,ib_back,ib_cont,ib_pwd;
	TextView tv_title,tv_cont,tv_pwd;
	String nam;
	Intent in;
	String s_cpwd,s_pwd,s_pid;
	/**
	 * The typeface is kept in a field so the password dialog's views can use it when the dialog is
	 * built later.
	 */
	Typeface font;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		ib_close=(ImageButton)findViewById(R.id.close);
		ib_back=(ImageButton)findViewById(R.id.back);
		ib_cont=(ImageButton)findViewById(R.id.icont);
		ib_pwd=(ImageButton)findViewById(R.id.ipwd);
		tv_title=(TextView)findViewById(R.id.title);
		tv_pwd=(TextView)findViewById(R.id.pwd);
		tv_cont=(TextView)findViewById(R.id.cont);
		font = Typeface.createFromAsset(getAssets(), "font/Mary Jane Small Caps.ttf");
		tv_title.setTypeface(font);
		tv_pwd.setTypeface(font);
		tv_cont.setTypeface(font);
		try
		{
			ib_close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) 
				{
					Settings.this.finish();
					System.exit(0);
				}
			});
			// Builds a two-field dialog from the login layout each time the button is pressed.
			// Once shown, it can be closed only through its buttons.
			ib_pwd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) 
				{
						LayoutInflater li = LayoutInflater.from(Settings.this);
						View promptsView = li.inflate(R.layout.login, null);
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Settings.this);
						alertDialogBuilder.setView(promptsView);
						final TextView tv_tit=(TextView)promptsView.findViewById(R.id.tit);
						final EditText et_pwd=(EditText)promptsView.findViewById(R.id.uid);
						final EditText et_cpwd=(EditText)promptsView.findViewById(R.id.pwd);
						tv_tit.setTypeface(font);
						et_cpwd.setTypeface(font);
						et_pwd.setTypeface(font);
						alertDialogBuilder.setCancelable(false)
								.setPositiveButton("Done", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) 
									{
										// The layout's uid field holds the new password and its pwd
										// field the confirmation. Both are trimmed before they are
										// compared.
										s_pwd=et_pwd.getText().toString().trim();
										s_cpwd=et_cpwd.getText().toString().trim();
										// On a mismatch the dialog closes with nothing saved and
										// no message. Two empty fields count as equal, so they
										// store an empty password.
										if(s_pwd.equals(s_cpwd))
										{
											SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Settings.this);
											SharedPreferences.Editor sharedPrefsEdit = prefs.edit();
											sharedPrefsEdit.putString("pwd", s_pwd);
											// commit writes synchronously, so a MainActivity
											// started right afterwards reads the new value.
											sharedPrefsEdit.commit();
											display("Password Updated");
										}
									}
								})
								.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
				}
			});
			// A new MainActivity is started rather than returning to an earlier one. Its onCreate
			// reloads all preferences, including the password.
			ib_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0)
				{
					in=new Intent(Settings.this,MainActivity.class);
					startActivity(in);
					Settings.this.finish();
				}
			});
			// Opens the contact editor. Its own back button starts Settings again.
			ib_cont.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) 
				{
					in=new Intent(Settings.this,Contacts.class);
					startActivity(in);
					Settings.this.finish();
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Uses the application context, so toasts do not depend on this activity still being shown.
	 */
	public void display(String msg)
	{
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
