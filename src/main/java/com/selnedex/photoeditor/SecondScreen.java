/*
 * Shows one image and lets the user either swap it for a random gallery image or open it in the
 * Adobe editor, then displays and shares the saved result. onCreate takes the image URI from the
 * launching intent, sizes the views from AppConfig's screen dimensions, loads the image with
 * Picasso, and starts the banner and an interstitial request. The start button picks a timestamped
 * output file, stores it in AppConfig and starts a repeating 45-second timer that requests
 * interstitials. It then launches the editor with request code 150. A successful result stops the
 * timer and switches the screen to share mode, which the imageSaved flag records.
 */
package com.selnedex.photoeditor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jazzyapps.photoeditor.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SecondScreen extends Activity implements View.OnClickListener{

	FrameLayout topFrame, imageFrame,adFrame;
	LinearLayout bottomFrame;
	ImageView backButton,rateButton,imageView,lineDivider;
	TextView titleText;
	Button changeButton,startButton;
	AppConfig config = AppConfig.getInstance();
	Uri imageUri;
	ProgressBar progressBar;
	Handler handler;
	/**
	 * Decides what changeButton does: it picks another image before a save and shares the file
	 * after one. Only showSavedImage sets it.
	 */
	boolean imageSaved = false;
	/**
	 * Counts Picasso failures in a row within loadRandomImage. It is reset on success or when the
	 * cap is reached.
	 */
	int failedLoads = 0;
	/**
	 * At most one countdown is kept here. startTimer cancels the previous one before replacing it.
	 */
	CountDownTimer timer = null;
	@Override
	protected void onCreate(Bundle save){
		super.onCreate(save);
		setContentView(R.layout.second_screen);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		imageUri = getIntent().getData();
		initViews();
		// The spinner is hidden only on success, and it stays visible after a load error.
		progressBar.setVisibility(View.VISIBLE);
		
		Picasso.with(getApplicationContext())
			.load(imageUri)
			.fit().centerInside()
			.into(imageView,new Callback(){

		@Override
		public void onSuccess(){
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onError(){
			System.out.println("ERRORRRR::");
			progressBar.setVisibility(View.VISIBLE);
		}
		
	});
		setupAds();
		config.loadInterstitialAd(getApplicationContext());
	}
	
	private void initViews(){
		//find views
		topFrame = (FrameLayout)findViewById(R.id.top_frame);
		backButton = (ImageView)findViewById(R.id.back);
		titleText = (TextView)findViewById(R.id.title_text);
		rateButton = (ImageView)findViewById(R.id.rate);
		imageFrame = (FrameLayout)findViewById(R.id.image_frame);
		imageView = (ImageView)findViewById(R.id.image);
		adFrame = (FrameLayout) findViewById(R.id.adbar);
		bottomFrame = (LinearLayout)findViewById(R.id.bottom_frame);
		changeButton = (Button)findViewById(R.id.change);
		lineDivider = (ImageView)findViewById(R.id.line);
		startButton = (Button)findViewById(R.id.start);
		progressBar = (ProgressBar)findViewById(R.id.progressBar1);
		
		
		// The top and bottom bars share these params: 130 px tall at a height of 1280, so a height
		// of 1920 gives 1920*130/1280 = 195 px.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, config.screenHeight*130/1280);
		topFrame.setLayoutParams(params1);
		bottomFrame.setLayoutParams(params1);
		
		// The buttons are squares of 70 px at a height of 1280. The code multiplies before it
		// divides, which keeps integer precision, for example 1920*70/1280 = 105.
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
				config.screenHeight*70/1280, 
				config.screenHeight*70/1280, Gravity.LEFT|Gravity.CENTER_VERTICAL);
		// The side margin is 20 px at a width of 720, so a width of 1080 gives 30 px.
		params2.leftMargin = config.screenWidth*20/720;
		backButton.setLayoutParams(params2);
		
		params2 = new FrameLayout.LayoutParams(
				config.screenHeight*70/1280, 
				config.screenHeight*70/1280, 
				Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		params2.rightMargin = config.screenWidth*20/720;
		rateButton.setLayoutParams(params2);
		
		// The divider fills its parent's height. It is 2 px wide at a width of 720.
		LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(
				config.screenWidth*2/720, LinearLayout.LayoutParams.MATCH_PARENT);
		lineDivider.setLayoutParams(params6);
		
		// Weight 1 gives the image frame the space its siblings leave in the parent LinearLayout.
		// The margin of 15 px at 720 insets it on all four sides.
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		int margin = config.screenWidth*15/720;
		params3.rightMargin = margin;
		params3.leftMargin = margin;
		params3.bottomMargin = margin;
		params3.topMargin = margin;
		imageFrame.setLayoutParams(params3);
		
		// Unlike the buttons, the spinner square is scaled from the width: 70 px at 720.
		FrameLayout.LayoutParams params8 = new FrameLayout.LayoutParams(
				config.screenWidth*70/720,config.screenWidth*70/720,Gravity.CENTER);
		
		progressBar.setLayoutParams(params8);
		 
		//load font
		titleText.setTypeface(config.typeface);
		changeButton.setTypeface(config.typeface);
		startButton.setTypeface(config.typeface);
		//setTextSize
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.screenWidth*50/720);
		changeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.screenWidth*40/720);
		startButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.screenWidth*40/720);
		//add listeners
		backButton.setOnClickListener(this);
		rateButton.setOnClickListener(this);
		changeButton.setOnClickListener(this);
		startButton.setOnClickListener(this);
		// The rate button stays hidden until showSavedImage reveals it after a successful save.
		rateButton.setVisibility(View.GONE);
	}
	
	
	@Override
	public void onClick(View v) {
		if(v == backButton){
			config.loadInterstitialAd(getApplicationContext());
			finish();
		}else if(v == rateButton){
			// The market scheme opens a store app. If no activity handles it, startActivity throws
			// ActivityNotFoundException and the web page is opened instead.
			try {
			    Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
			    startActivity(new Intent(Intent.ACTION_VIEW,marketUri));
			} catch (ActivityNotFoundException anfe) {
			    Uri marketUri = Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName());
			    startActivity(new Intent(Intent.ACTION_VIEW,marketUri));
			}
		}else if(v == changeButton){
			// After a save, the output file is shared as a JPEG through a chooser. Before a save,
			// the shown image is replaced with a random one.
			if(imageSaved){
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND); 
				intent.setType("image/jpeg");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(config.imageFile));
				startActivity(Intent.createChooser(intent, "Share Image by..."));
			}else{
				loadRandomImage();
			}
		}else if(v == startButton){
			
			config.loadInterstitialAd(getApplicationContext());
			// The timer starts before the editor opens so that interstitial requests keep coming
			// while it runs. onActivityResult or onDestroy stops it.
			startTimer();
			File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			File albumDir = new File(picturesDir, "Photo Editor");
			// mkdirs creates the album folder under the public Pictures directory, together with
			// any missing parent folders.
			if (!albumDir.exists()) {
			      albumDir.mkdirs();
			}
			// The name is unique only to the second, so two starts within one second produce the
			// same path.
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		    String imageFileName = "photoeditor_" + timeStamp + ".jpg";
		    String path = albumDir.getPath() + File.separator + imageFileName;
		    config.imageFile = new File(path);
		    // This scan request goes out before the editor has written the file. showSavedImage
		    // sends another scan once the file exists.
		    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
		    	Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			    mediaScanIntent.setData(Uri.fromFile(config.imageFile));
			    this.sendBroadcast(mediaScanIntent);
		    }else{
		    	final File outputDir = Environment.getExternalStorageDirectory();
		    	this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://"+outputDir)));
		    }
			
		    
			// The editor reads imageUri and writes into config.imageFile. onActivityResult matches
			// request code 150.
			AdobeImageIntent.Builder intent = new AdobeImageIntent.Builder(SecondScreen.this);
			intent.setData(imageUri)
			.withOutput(config.imageFile);
			startActivityForResult(intent.build(), 150);
			
			
		}
		
	}
	
	/**
	 * Each finish requests an interstitial and starts a fresh timer, so the cycle repeats every 45
	 * seconds until cancelTimer runs. onTick does nothing.
	 */
	void startTimer(){
		if(timer != null){
			try {
				timer.cancel();
			} catch (Exception e) {
			}
			timer = null;
		}
		timer = new CountDownTimer(45000, 1000) {

		     public void onTick(long millisUntilFinished) {
		         
		     }

		     public void onFinish() {
		    	 config.loadInterstitialAd(getApplicationContext());
		    	 startTimer();
		     }
		  }.start();
	}
	
	/**
	 * Does nothing when no timer is running. Any exception from cancel is swallowed.
	 */
	void cancelTimer(){
		if(timer != null){
			try {
				timer.cancel();
			} catch (Exception e) {
			}
			timer = null;
		}
	}
	
	/**
	 * Replaces imageUri with a random gallery image and shows it, so pressing start afterwards
	 * opens this new image in the editor.
	 */
	private void loadRandomImage(){
		// This is null when no image passes the size filter or the query returns no cursor.
		imageUri = pickRandomImage();
		System.out.println("IIII: "+imageUri);
		progressBar.setVisibility(View.VISIBLE);
		Picasso.with(getApplicationContext())
			.load(imageUri)
			.fit().centerInside()
			.into(imageView,new Callback(){

				@Override
				public void onSuccess() {
					System.out.println("IIII: SUCCESS");
					failedLoads = 0;
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onError() {
					System.out.println("IIII: ERROR");
					progressBar.setVisibility(View.VISIBLE);
					// If loading fails, another random image is picked and loading starts again, up to
					// 20 failures in a row; then the progress bar is hidden.
					if(++failedLoads < 20){
						loadRandomImage();
					}else{
						failedLoads = 0;
						progressBar.setVisibility(View.GONE);
					}
				}
			
		});
	}
	
	/**
	 * Only a successful result for request 150 counts. Cancelling the editor leaves the timer
	 * running and the screen unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && requestCode==150){
			cancelTimer();
			showSavedImage();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the repeating timer so it no longer requests interstitials after the screen is
		// destroyed.
		cancelTimer();
	}
	
	/**
	 * Switches the screen to share mode: it hides the start button and divider, relabels the
	 * change button, shows the rate button, and loads the saved file into the image view.
	 */
	private void showSavedImage(){
		config.loadInterstitialAd(getApplicationContext());
		lineDivider.setVisibility(View.GONE);
		startButton.setVisibility(View.GONE);
		changeButton.setText("Share Photo");
		rateButton.setVisibility(View.VISIBLE);
		Toast.makeText(getApplicationContext(), "Your Image is saved!",
					Toast.LENGTH_SHORT).show();
		imageSaved = true;
		// The editor has now written the file, so the gallery is asked to scan it.
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(config.imageFile)));
		
		// The spinner stays visible until Picasso finishes loading the file from disk. On error a
		// toast is shown as well.
		progressBar.setVisibility(View.VISIBLE);
		Picasso.with(getApplicationContext())
			.load(config.imageFile)
			.fit().centerInside()
			.into(imageView,new Callback(){

				@Override
				public void onSuccess() {
					System.out.println("IIII: SUCCESS");
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onError() {
					System.out.println("IIII: ERROR");
					progressBar.setVisibility(View.VISIBLE);
					Toast.makeText(getApplicationContext(), "Some Eroor", Toast.LENGTH_SHORT).show();
				}
			
		});
	}
	
	/**
	 * Queries MediaStore for images larger than 90000 bytes, picks one row at random, and returns
	 * a file URI built from its path. It returns null when nothing matches.
	 */
	private Uri pickRandomImage() {
        Uri imageUri = null;

        // The selection keeps rows whose SIZE is above the bound argument. No sort order is given,
        // so the row order is whatever the provider returns.
        Cursor cursor = getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{
                                MediaStore.Images.ImageColumns._ID,
                                MediaStore.Images.ImageColumns.DATA},
                        MediaStore.Images.ImageColumns.SIZE + ">?",
                        new String[]{"90000"}, null);
        if (cursor != null) {

            int count = cursor.getCount();
            // Math.random() is below 1, so position is in the range 0..count-1. With count 0 it is
            // 0, and the count check skips the read.
            int position = (int) (Math.random() * count);

            if (count > 0 && cursor.moveToPosition(position)) {
                // The DATA column holds a file path, and that path is wrapped as a file URI for
                // Picasso and the editor.
                String imagePath = cursor.getString(cursor.getColumnIndex(
                        MediaStore.Images.ImageColumns.DATA));
                imageUri = Uri.fromFile(new File(imagePath));
            }
            // The cursor is closed whether or not a row was read.
            cursor.close();

        }
        return imageUri;
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// This runs after super.onBackPressed has begun finishing the activity, and it uses the
		// application context.
		config.loadInterstitialAd(getApplicationContext());
	}
	
	private void setupAds() {
        // The banner container stays hidden until the listener reports a loaded ad.
        adFrame.setVisibility(View.GONE);
        // Created before loadBannerAd so that HandlerAdListener gets a non-null handler. The
        // callback runs on the looper of the creating thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // shows the banner container once the ad listener reports back
                if (msg.what == 0x7B) {
                    adFrame.setVisibility(View.VISIBLE);
                }

                // Returning false lets Handler also call its own handleMessage, which is empty by
                // default.
                return false;
            }
        });
        loadBannerAd(adFrame);
    }
	
	private void loadBannerAd(FrameLayout adContainerView) {
        AdView gbanner = new AdView(this);

        gbanner.setAdUnitId(getResources().getString(R.string.banner_id));
        gbanner.setAdSize(AdSize.g);
        gbanner.setAdListener(new HandlerAdListener(this, handler));
        // The banner keeps its own size and is centered horizontally in the container.
        adContainerView.addView(gbanner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        gbanner.loadAd(adRequest);
    }
}
