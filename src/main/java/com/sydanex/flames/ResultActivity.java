/*
 * Shows the result for two names passed in the starting Intent: a loader image plays for 4.5
 * seconds, then a Handler task computes the relation word with CalculateResult, reveals the result
 * views and starts a confetti emitter. The share button runs a fixed order of steps:
 * takeScreenshot fills the bitmap field, createDirectoryAndSaveFile writes it to FLAMES/flames.jpg
 * and sets imageFile, and then an ACTION_SEND chooser carries that file and a line of text. On
 * Android M and later, sharing first needs WRITE_EXTERNAL_STORAGE; when it is missing the button
 * asks for it, and onRequestPermissionsResult records the answer in the "Permissions" preferences
 * and closes the screen on denial. The recalculate button just finishes the activity, and
 * onDestroy removes the pending result task.
 */
package com.sydanex.flames;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.koushikdutta.ion.Ion;
import com.plattysoft.leonids.ParticleSystem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ResultActivity extends Activity {

    RelativeLayout ll_loader,ll_main, EmissionLayout,ParentLayout,ResultLayout;
    ImageView loaderimg;
    Typeface font,font1;
    TextView tv1,tv,Name1,Name2,Name3,Name4,result1,result,Amp,Amp1;
    /**
     * Set by createDirectoryAndSaveFile to the saved image, or to null when saving fails; the
     * share handler reads it right after that call.
     */
    File imageFile;
    /**
     * Stays empty until the delayed task in onCreate stores the computed word; the share text
     * includes it.
     */
    String result_string = "";
    ParticleSystem particleSystem;
    /**
     * Filled by takeScreenshot and read by createDirectoryAndSaveFile, so the two must run in that
     * order.
     */
    Bitmap bitmap;
    RelativeLayout ll_screenshot;
    ImageView btnreCalculate,btnShare;
    AdView mAdView;
    AdRequest adRequest;
    /**
     * Kept as a field so onDestroy can cancel the delayed result task posted on it.
     */
    Handler handler;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; any other request
     * code goes to the superclass.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_result);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mAdView=(AdView)findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        font=Typeface.createFromAsset(getAssets(), "fonts/luminar_regular.ttf");
        font1=Typeface.createFromAsset(getAssets(), "fonts/apple_chancery.ttf");
        Name1=(TextView)findViewById(R.id.Name1);
        Name2=(TextView)findViewById(R.id.Name2);
        Amp=(TextView)findViewById(R.id.Amp);
        Amp1=(TextView)findViewById(R.id.Amp1);
        Name3=(TextView)findViewById(R.id.Name3);
        Name4=(TextView)findViewById(R.id.Name4);
        tv=(TextView)findViewById(R.id.tv);
        tv1=(TextView)findViewById(R.id.tv1);
        result1=(TextView)findViewById(R.id.result1);
        result=(TextView)findViewById(R.id.result);
        ResultLayout=(RelativeLayout)findViewById(R.id.ResultLayout) ;

        EmissionLayout=(RelativeLayout)findViewById(R.id.EmissionLayout);
        ll_screenshot=(RelativeLayout)findViewById(R.id.ll_screenshot);
        btnreCalculate=(ImageView)findViewById(R.id.btnreCalculate);
        btnShare=(ImageView)findViewById(R.id.btnShare);
        loaderimg=(ImageView)findViewById(R.id.loaderimg);
        ParentLayout =(RelativeLayout)findViewById(R.id.ParentLayout);

        // Loads the flames drawable by its android.resource URI into the loader image, which stays
        // on screen until the delayed task hides it.
        Ion.with(this)
                .load("android.resource://" + getPackageName() + "/drawable/flames")
                .intoImageView(loaderimg);

        Name1.setTypeface(font1);
        Name2.setTypeface(font1);
        Name3.setTypeface(font1);
        Name4.setTypeface(font1);
        Amp.setTypeface(font1);
        Amp1.setTypeface(font1);
        result.setTypeface(font);
        result1.setTypeface(font);
        tv.setTypeface(font);
        tv1.setTypeface(font);

        // Each name fills two views: Name1 and Name3 get name1, Name2 and Name4 get name2.
        // CalculateResult later reads only Name1 and Name2.
        Name1.setText(getIntent().getStringExtra("name1"));
        Name3.setText(getIntent().getStringExtra("name1"));
        Name2.setText(getIntent().getStringExtra("name2"));
        Name4.setText(getIntent().getStringExtra("name2"));

        handler = new Handler();
        // The Handler was created on the main thread in onCreate, so after 4500 ms this task runs
        // there and may touch views directly: it computes the result, shows it in both result
        // views, hides the loader and reveals the buttons.
        handler.postDelayed(new Runnable() {
            public void run() {


                result_string=CalculateResult();
                result.setText(result_string);
                result1.setText(result_string);
                Name1.setVisibility(View.VISIBLE);
                Name2.setVisibility(View.VISIBLE);
                loaderimg.setVisibility(View.GONE);
                ResultLayout.setVisibility(View.VISIBLE);
                Amp.setVisibility(View.VISIBLE);
                btnShare.setVisibility(View.VISIBLE);
                btnreCalculate.setVisibility(View.VISIBLE);

                // At most 100 confetti particles are alive at once, each living 3000 ms and drawn
                // from animated_confetti.
                particleSystem = new ParticleSystem(ResultActivity.this, 100, R.drawable.animated_confetti, 3000);
                particleSystem.setAcceleration(0.00013f, 90);
                // Horizontal speed is fixed at zero and vertical speed ranges from 0.05 to 0.1,
                // with acceleration at an angle of 90 degrees, so particles fall straight down;
                // each fades out over its last 200 ms.
                particleSystem.setSpeedByComponentsRange(0f, 0f, 0.05f, 0.1f);
                particleSystem.setFadeOut(200, new AccelerateInterpolator());
                // Emits 30 particles per second from the bottom edge of EmissionLayout.
                particleSystem.emitWithGravity(EmissionLayout, Gravity.BOTTOM, 30);

            }
        }, 4500);


        btnreCalculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Recalculate only closes this screen, returning to the activity below it on the
               // back stack.
               finish();
            }
        });

        // This list is created once per activity and is emptied before each permission request.
        final List<String> permissionsList = new ArrayList<>();
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onClick(View v) {
               // Runtime permissions exist from Android M on; below it the permission is granted
               // at install, so the else branch shares without asking.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean permissionGranted = checkWriteExternalPermission();

                    if (permissionGranted) {
                        takeScreenshot();
                        createDirectoryAndSaveFile(bitmap, "flames.jpg");
                        // imageFile is null unless the image was saved, and then nothing is shared.
                        // Each share writes over the same flames.jpg.
                        if (imageFile == null) return;
                        // A file Uri to the saved JPEG goes as the stream, and the two names, the
                        // result and the store link go as text.
                        Uri uri = Uri.fromFile(imageFile);
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, Name1.getText().toString() + " and " + Name2.getText().toString() + " relation: " + result_string + " - made with FLAMES Calculator. https://play.google.com/store/apps/details?id=com.sydanex.flames");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.setType("image/*");
                        startActivity(Intent.createChooser(shareIntent, "Share using"));


                    } else {
                        // After a grant nothing is shared by itself; the user has to tap share
                        // again, and then the granted branch runs.
                        List<String> permissionsNeeded = new ArrayList<String>();
                        permissionsList.clear();
                        // addPermission puts WRITE_EXTERNAL_STORAGE into permissionsList when it
                        // is not granted, which holds in this branch, so the request carries it.
                        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            permissionsNeeded.add("WRITE_EXTERNAL_STORAGE");
                        }
                        permissionsNeeded.add("WRITE_EXTERNAL_STORAGE");
                        // The request uses that list, and its result arrives in
                        // onRequestPermissionsResult under this request code.
                        requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                    }

                }else {

                    // Same screenshot, save and share steps as the granted branch on M and later,
                    // stopping if the save cleared imageFile.
                    takeScreenshot();
                    createDirectoryAndSaveFile(bitmap, "flames.jpg");
                    if (imageFile == null) return;
                    Uri uri = Uri.fromFile(imageFile);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, Name1.getText().toString() + " and " + Name2.getText().toString() + " relation: " + result_string + " - made with FLAMES Calculator. https://play.google.com/store/apps/details?id=com.sydanex.flames");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setType("image/*");
                    startActivity(Intent.createChooser(shareIntent, "Share using"));
                }

            }
        });
    }


    @Override
    protected void onDestroy() {
        // A result still waiting behind the loader is dropped when the screen closes.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is granted; the share handler uses it to
     * choose between sharing and requesting.
     */
    private boolean checkWriteExternalPermission() {

        int res = checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return (res == PackageManager.PERMISSION_GRANTED);
    }


    /**
     * Adds the permission to permissionsList when it is not granted, then returns false unless the
     * system advises showing a rationale; a granted permission returns true and leaves the list
     * untouched. NewApi is suppressed because shouldShowRequestPermissionRationale on Activity
     * needs API 23, and the only caller runs inside the M check.
     */
    @SuppressLint("NewApi")
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {

                Map<String, Integer> perms = new HashMap<String, Integer>();
                // WRITE_EXTERNAL_STORAGE is seeded as granted, so the status only becomes "false"
                // when the returned results explicitly list it as denied.
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);


                // Results overwrite the seed by position, with permissions[i] paired with
                // grantResults[i]; empty arrays leave the seed in place, and "true" is stored.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    SharedPreferences sp = getSharedPreferences("Permissions", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("status", "true");
                    editor.apply();
                    editor.commit();

                } else {
                    SharedPreferences sp = getSharedPreferences("Permissions", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("status", "false");
                    editor.apply();
                    editor.commit();
                    finish();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * Renders ll_screenshot into the bitmap field through its drawing cache.
     */
    public void takeScreenshot() {
        View screenshotView = findViewById(R.id.ll_screenshot);

        screenshotView.setDrawingCacheEnabled(true);
        RelativeLayout screenshotLayout = (RelativeLayout) findViewById(R.id.ll_screenshot);
        // The view is laid out at its first child's size before the cache is built, so the capture
        // spans that child from the top-left corner.
        int totalHeight = screenshotLayout.getChildAt(0).getHeight();
        int totalWidth = screenshotLayout.getChildAt(0).getWidth();
        screenshotView.layout(0, 0, totalWidth, totalHeight);
        screenshotView.buildDrawingCache(true);
        bitmap = Bitmap.createBitmap(screenshotView.getDrawingCache());
        // The drawing cache is turned off again once bitmap holds the capture.
        screenshotView.setDrawingCacheEnabled(false);
    }

    /* saving the image to the storage*/
    private void createDirectoryAndSaveFile(Bitmap imageToSave, String fileName) {
        File direct;
       if (Environment.getExternalStorageState().contains(Environment.MEDIA_MOUNTED)) {

            direct = new File(Environment.getExternalStorageDirectory() + "/FLAMES");
        } else {
            direct = new File(Environment.getExternalStorageDirectory() + "/FLAMES");
        }

        // The folder is created on first use; if mkdirs fails, nothing is written, imageFile
        // becomes null and a toast is shown.
        boolean success = true;
        if (!direct.exists()) {
            success = direct.mkdirs();
        }
       if (success) {
                imageFile = new File(direct.getAbsolutePath() + File.separator + fileName);
                try {
                    imageFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.e("hello", "imageGet" + imageFile);
                // The bitmap is compressed to JPEG at quality 100 in memory first, then written in
                // one call; the finally block closes the stream even when the write throws.
                ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                imageToSave.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                try {
                    FileOutputStream fout = new FileOutputStream(imageFile);
                    try {
                        fout.write(ostream.toByteArray());
                    } finally {
                        fout.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    imageFile = null;
                    Toast.makeText(getApplicationContext(), "Image Not saved", Toast.LENGTH_SHORT).show();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    imageFile = null;
                    Toast.makeText(getApplicationContext(), "Image Not saved", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Registers the file with MediaStore by its path so gallery apps can list it; a
                // failure here only shows a toast and keeps imageFile, so sharing still goes
                // ahead.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.DATA, imageFile.getAbsolutePath());
                try {
                    ContentResolver resolver = getContentResolver();
                    resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Failed in sharing image", Toast.LENGTH_SHORT).show();
                }

        } else {
            imageFile = null;
            Toast.makeText(getApplicationContext(), "Image Not saved", Toast.LENGTH_SHORT).show();
        }
    }

    /* calculating the result and returning back*/
    public String CalculateResult(){

        // Only leading and trailing whitespace is trimmed, so inner spaces, digits and punctuation
        // are counted like letters.
        String temp1=Name1.getText().toString().trim();
        String temp2=Name2.getText().toString().trim();
        String s=temp1+temp2;
        int len = s.length();
        // Counts each lowercased character of both names together; the capacity is only a starting
        // size, and the map grows past 26 keys when needed.
        Map<Character, Integer> myMap = new HashMap<Character, Integer>(Math.min(len, 26));
        for (int i = 0; i <len; i++) {
            char ch = Character.toLowerCase(s.charAt(i));
            if (!myMap.containsKey(ch)) {
                myMap.put(ch, 1);
            }
            else {
                myMap.put(ch,myMap.get(ch) + 1);
            }
        }

        // Removing through the iterator keeps only characters seen exactly once. Example: "Ann"
        // and "Bob" give "annbob" with counts a1 n2 b2 o1, leaving a and o; size 2 maps to index
        // 2, so the result is Love.
        Iterator<Map.Entry<Character, Integer>> iter = myMap.entrySet().iterator();

        while(iter.hasNext()){
            Map.Entry<Character, Integer> entry = iter.next();
            if (entry.getValue() > 1) {
                iter.remove();
            }
        }

        // The result index is the count of letters that occur exactly once, counted round from 1
        // to 6. With 2 letters left the result is "Love", with 6 it is "Siblings" and with 7 it is
        // "Friends". Two empty names give 0, which maps to "∞ Love".
        int sz=myMap.size()==0?0:(myMap.size()-1)%6+1;

        // sz is always between 0 and 6, so one of the branches below always matches and the empty
        // starting value is never returned.
        String CalResult="";

       if(sz==0){CalResult="∞ Love";}
       else if (sz==1){CalResult="Friends";}
        else if(sz==2){CalResult="Love";}
        else if(sz==3){CalResult="Affection";}
        else if (sz==4){CalResult="Marriage";}
        else if (sz==5) {CalResult="Enemy";}
        else if (sz==6) {CalResult="Siblings";}
       return CalResult;
    }
}
