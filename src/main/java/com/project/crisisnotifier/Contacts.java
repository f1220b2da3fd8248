/*
 * Lets the user edit the three emergency contacts plus their own name and condition details, and
 * saves them to the app's default shared preferences. MainActivity reads these same keys when it
 * builds and sends the alert texts. The save handler checks the inputs in a fixed order and writes
 * nothing unless every check passes, so the stored set is always complete. Back returns to
 * Settings, and close ends the whole process.
 */
package com.project.crisisnotifier;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class Contacts extends Activity 
{
	ImageButton ib_close,ib_back;
	Button bt_clear,bt_save;
	private TextView tv_title;
	private EditText et_name1,et_name2,et_name3,et_mno1,et_mno2,et_mno3,et_det,et_name;
	String s_name1,s_name2,s_name3,s_mno1,s_mno2,s_mno3,s_pname,s_uid,s_uname,s_det,s_msg;
	String nam,s_pwd;
	Intent in;
	ProgressDialog pbar;
	Handler handle=new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		tv_title=(TextView)findViewById(R.id.title);
		bt_clear=(Button)findViewById(R.id.clear);
		ib_back=(ImageButton)findViewById(R.id.back);
		ib_close=(ImageButton)findViewById(R.id.close);
		bt_save=(Button)findViewById(R.id.save);
		et_name1=(EditText)findViewById(R.id.name1);
		et_mno1=(EditText)findViewById(R.id.mno1);
		et_name2=(EditText)findViewById(R.id.name2);
		et_mno2=(EditText)findViewById(R.id.mno2);
		et_name3=(EditText)findViewById(R.id.name3);
		et_mno3=(EditText)findViewById(R.id.mno3);
		et_name=(EditText)findViewById(R.id.pname);
		et_det=(EditText)findViewById(R.id.dcont);
		Typeface font = Typeface.createFromAsset(getAssets(), "font/Mary Jane Small Caps.ttf");
		tv_title.setTypeface(font);
		bt_save.setTypeface(font);
		et_name1.setTypeface(font);
		et_name2.setTypeface(font);
		et_name3.setTypeface(font);
		et_name.setTypeface(font);
		et_det.setTypeface(font);
		et_mno1.setTypeface(font);
		et_mno2.setTypeface(font);
		et_mno3.setTypeface(font);
		bt_clear.setTypeface(font);
		try
		{
		
			bt_save.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) 
				{
					try
					{
						s_name1=et_name1.getText().toString();
						s_name2=et_name2.getText().toString();
						s_name3=et_name3.getText().toString();
						s_mno1=et_mno1.getText().toString();
						s_mno2=et_mno2.getText().toString();
						s_mno3=et_mno3.getText().toString();
						s_pname=et_name.getText().toString();
						s_det=et_det.getText().toString();
						// Only the first failing check is reported: empty fields first, then each
						// mobile number in turn. Only the character count of a number is tested,
						// so any 10-character entry passes, for example "98765 4321" with its
						// space.
						if(s_name1.length()>0&&s_name2.length()>0&&s_name3.length()>0&&s_pname.length()>0&&s_det.length()>0)
						{
							if(s_mno1.length()==10)
							{
								if(s_mno2.length()==10)
								{
									if(s_mno3.length()==10)
									{
										 try
										 {
											 // These key names must match the ones MainActivity
											 // reads in onCreate. Renaming one here without
											 // renaming it there makes that value read back as its
											 // empty default.
											 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Contacts.this);
											 SharedPreferences.Editor sharedPrefsEdit = prefs.edit();
											 sharedPrefsEdit.putString("uname", s_pname);
											 sharedPrefsEdit.putString("details", s_det);
											 sharedPrefsEdit.putString("s_n1", s_name1);
											 sharedPrefsEdit.putString("s_m1", s_mno1);
											 sharedPrefsEdit.putString("s_n2", s_name2);
											 sharedPrefsEdit.putString("s_m2", s_mno2);
											 sharedPrefsEdit.putString("s_n3", s_name3);
											 sharedPrefsEdit.putString("s_m3", s_mno3);
											 // commit writes synchronously before the success
											 // toast appears, and its boolean result is not
											 // checked.
											 sharedPrefsEdit.commit();
											 display("Emergency Contacts Updated");
										 }
										 catch (Exception e) 
									     {
											 display("Error occured while inserting the details");
											 e.printStackTrace();
											 e.getMessage();
									    }
									}
									else
										display("Check your 3rd person's mobile no");
								}
								else
									display("Check your 2nd person's mobile no");
							}
							else
								display("Check your  1st person's mobile no");
						}
						else
							display("Don't leave the fields empty");
					}
					catch (Exception e)
					{
						e.printStackTrace();
						display("Database Error");
					}
				}
			});
			// Clearing only empties the form. Values saved earlier stay in preferences until the
			// next successful save.
			bt_clear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) 
				{
					et_name.setText("");
					et_name1.setText("");
					et_name2.setText("");
					et_name3.setText("");
					et_mno1.setText("");
					et_mno2.setText("");
					et_mno3.setText("");
					et_det.setText("");
				}
			});
			// Settings is started again and this activity is finished, so moving back and forth
			// does not stack up screens.
			ib_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0)
				{
					in=new Intent(Contacts.this,Settings.class);
					startActivity(in);
					Contacts.this.finish();
				}
			});
			
			// finish alone would leave the process running. System.exit ends it, along with any
			// other activities in it.
			ib_close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) 
				{
					Contacts.this.finish();
					System.exit(0);
				}
			});
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Shows a short toast for every validation and save outcome in this screen.
	 */
	public void display(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
