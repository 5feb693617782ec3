/*
 * Shows one asset image at a time, chosen by the position shared through TheApplication, and lets
 * the user step through the images or act on the one shown. The previous and next buttons change
 * that position with wrap-around, then finish this activity and start a fresh one whose onCreate
 * loads the new image. The menu items show a progress dialog, then start a worker thread that sets
 * the bitmap as wallpaper or writes it as a JPEG to external storage. When the worker is done it
 * messages the handler, which cancels the dialog on the UI thread.
 */
package com.hk.mivedor.app10;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.admob.android.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Main extends Activity implements View.OnClickListener{
	private View _imgNext, _imgPrev;
	private ImageView _imgView;
	private AdView _adView;

	private Bitmap _bitmap;
	/**
	 * _fname is set by SavePhoto on the worker thread and read by the handler for the toast.
	 */
	private String _imgName, _fname;
	/**
	 * Holds the dialog most recently built by onCreateDialog, which is the one the handler
	 * cancels.
	 */
	private ProgressDialog _dialog;

	public TheApplication mTheApp;

	private static final int DIALOG_SETASWALLPAPER = 1;
	private static final int DIALOG_SAVE2SDCARD = 2;
	private static final int MSG_SETWALLPAPER = 1;
	private static final int MSG_SAVE2SDCARD = 2;

	private static final int MENU_SETASWALLPAPER_ITEMID = Menu.FIRST;
	private static final int MENU_SAVE2SDCARD_ITEMID = Menu.FIRST +1;

	private Handler _mHandler = null;
	/**
	 * Positions run from 1 to NUM, so asset names range from "1.jpg" to "110.jpg".
	 */
	private static final int NUM = 110; // pics number
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		mTheApp = (TheApplication)getApplicationContext();
		// For example, position 7 loads the asset "7.jpg".
		_imgName = mTheApp.mCurPos + ".jpg";

		_imgNext = findViewById(R.id.next_image);
		_imgPrev = findViewById(R.id.prev_image);
		_imgNext.setOnClickListener(this);
		_imgPrev.setOnClickListener(this);

		// If the asset cannot be opened or decoded this is null, and the view is given no image.
		_bitmap = getImageFromAssetFile(_imgName);
		_imgView = findViewById(R.id.photo_view);
		_imgView.setImageBitmap(_bitmap);

		// Built on the UI thread, so handleMessage runs there even though the workers send from
		// their own threads.
		_mHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SETWALLPAPER:
					try
					{
						_dialog.cancel();
					}catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				case MSG_SAVE2SDCARD:
					try
					{
						_dialog.cancel();
						// SavePhoto assigned _fname before the worker sent this message.
						Toast.makeText(getApplicationContext(), "Saved to " + _fname, Toast.LENGTH_LONG).show();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				}
			}
		};

		_adView = findViewById(R.id.ad_view);
		_adView.requestFreshAd();
	}

	@Override   
	protected void onDestroy() {
		// Each step to another image creates a new Main with its own bitmap, so the finished one
		// frees its pixels here.
		if (_bitmap != null) { 
			_bitmap.recycle(); 
			_bitmap = null; 
		} 

		_imgName = null;
		super.onDestroy();
	}

	// get image for assets
	private Bitmap getImageFromAssetFile(String fileName)  
	{  
		Bitmap image = null;  
		try
		{
			AssetManager am = this.getAssets();
			// Any exception is swallowed and the method returns null.
			InputStream is = am.open(fileName);  
			image = BitmapFactory.decodeStream(is);
			is.close();  
		}
		catch (Exception e) 
		{
		}
		
		return image;  
	}

	@Override
	public void onClick(View v) {
		Intent i = null;
		switch(v.getId()) {
		case R.id.prev_image:
			i = new Intent(this, Main.class);
			// Wraps around: previous from 1 goes to 110, while from 5 it goes to 4.
			if (1 == mTheApp.mCurPos) {
				mTheApp.mCurPos = NUM;
			} else {
				mTheApp.mCurPos--;
			}
			// The position lives in the Application object, so the new instance started here reads
			// the changed value.
			finish();
			startActivity(i);
			break;
		case R.id.next_image: 
			i = new Intent(this, Main.class);
			// Next from 110 goes back to 1.
			if (NUM == mTheApp.mCurPos) {
				mTheApp.mCurPos = 1;
			} else {
				mTheApp.mCurPos++;
			}
			finish();
			startActivity(i);
			break;
		}
	}

	@Override
	public void setWallpaper(Bitmap data) throws IOException   
	{  
		super.setWallpaper(data);  
	}  

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Order 0 and 1 list the wallpaper item first, and the ids are matched in
		// onOptionsItemSelected.
		menu.add(0, MENU_SETASWALLPAPER_ITEMID, 0, "Set as Wallpaper");
		menu.add(0, MENU_SAVE2SDCARD_ITEMID, 1, "Save to sdcard");

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case MENU_SETASWALLPAPER_ITEMID:
			try
			{
				// The dialog is shown before the thread starts, so _dialog is set before the
				// handler cancels it. Removed first, so that onCreateDialog sets _dialog each time.
				removeDialog(DIALOG_SETASWALLPAPER);
				showDialog(DIALOG_SETASWALLPAPER);
				new WallpaperThread().start();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		case MENU_SAVE2SDCARD_ITEMID:
			try 
			{
				removeDialog(DIALOG_SAVE2SDCARD);
				showDialog(DIALOG_SAVE2SDCARD);
				new SavePhotoThread().start();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return super.onOptionsItemSelected(item);
	}

	public class SavePhotoThread extends Thread
	{
		@Override
		public void run() {
			// The message is sent after the catch, so the dialog is dismissed even when saving
			// throws an exception.
			Message msg = new Message();
			try
			{
				SavePhoto();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			msg.what = MSG_SAVE2SDCARD;
			_mHandler.sendMessage(msg);
		}

	}

	public class WallpaperThread extends Thread
	{
		@Override
		public void run() {
			Message msg = new Message();
			try
			{
				// This is the bitmap decoded in onCreate, the one on screen.
				setWallpaper(_bitmap);
			}catch (Exception e)
			{
				e.printStackTrace();
			}
			msg.what = MSG_SETWALLPAPER;
			_mHandler.sendMessage(msg);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// An unknown id returns null.
		ProgressDialog dialog = null;
		switch(id) {
		case DIALOG_SETASWALLPAPER:
			_dialog = new ProgressDialog(this);
			_dialog.setTitle("Set as wallpaper");
			_dialog.setMessage("Please wait while setting...");
			_dialog.setIndeterminate(true);
			_dialog.setCancelable(true);
			dialog = _dialog;
			break;
		case DIALOG_SAVE2SDCARD:
			_dialog = new ProgressDialog(this);
			_dialog.setTitle("Save to sdcard");
			_dialog.setMessage("Please wait while copying...");
			_dialog.setIndeterminate(true);
			_dialog.setCancelable(true);
			dialog = _dialog;
			break;
		}

		return dialog;
	}

	public void SavePhoto()
	{
		try
		{
			// For example, position 7 gives the external storage root plus
			// "/ExampleGallery10_7.jpg".
			_fname = Environment.getExternalStorageDirectory().getPath() + "/" + "ExampleGallery10_" +
					mTheApp.mCurPos + ".jpg";
			File f = new File(_fname);
			try
			{
				// An existing file of that name is deleted and recreated, so saving twice
				// overwrites it.
				if(f.exists())
				{
					f.delete();
				}
				f.createNewFile();
			}catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(f);    
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			try{
				// Quality 100 is the highest JPEG quality.
				_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);	
			}catch(Exception ex){
				ex.printStackTrace();
			}
			try{
				// Flush and close each have their own try, so a failed flush still lets close run.
				fOut.flush();
			}catch (IOException e)
			{
				e.printStackTrace();
			}
			try{
				fOut.close();
			}catch (IOException e)
			{
				e.printStackTrace();
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
