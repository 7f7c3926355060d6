/*
 * Shows a cropped picture, lets the user lay one of ten frame drawables over it, and writes the
 * combined result to external storage. The picture's URI arrives as the "selected_image" string
 * extra. A horizontal RecyclerView lists the frames. Tapping one records its position, decodes the
 * matching drawable, scales it to the picture's pixel size in setFrameToImage and places it in the
 * overlay ImageView. The toolbar save icon captures the layout holding both images, hands that
 * bitmap to saveImage and finishes the activity. A banner ad is requested when a network is
 * reported and is made visible only after it loads.
 */
package com.example.umarkhalil.indianindependenceday;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FramesActivity extends AppCompatActivity {

    private HorizontalAdapter horizontalAdapter;
    private RecyclerView horizontal_recycler_view;
    private List<Integer> horizontalList;
    ImageView originalImage;
    ImageView overlayImage;
    ImageView saveButton;
    TextView toolbar_title;

    /**
     * Content URI of the cropped picture, set once in onCreate. It is reused for the full-size
     * decode in setFrameToImage and for every row thumbnail.
     */
    Uri selectedImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frames);

        initializeAds();

        horizontal_recycler_view = findViewById(R.id.horizontal_recycler_view);
        originalImage = findViewById(R.id.imageview_original);
        overlayImage = findViewById(R.id.imageview_overlay);

        // Starts with frame_1, which matches the adapter's initial selectedPosition of 0, so the
        // highlighted thumbnail and the overlay agree before any tap. This first frame is drawn
        // unscaled.
        overlayImage.setImageResource(R.drawable.frame_1);

        // The caller must put this extra; FramesIndexActivity sets it from the crop result's URI.
        selectedImageUri = Uri.parse(getIntent().getStringExtra("selected_image"));

        originalImage.setImageURI(selectedImageUri);

        // List order is the thumbnail order. The adapter keeps a parallel overlayList in the same
        // order, so a tapped position picks the same drawable from both.
        horizontalList = new ArrayList<>();
        horizontalList.add(R.drawable.frame_1);
        horizontalList.add(R.drawable.frame_2);
        horizontalList.add(R.drawable.frame_3);
        horizontalList.add(R.drawable.frame_4);
        horizontalList.add(R.drawable.frame_5);
        horizontalList.add(R.drawable.frame_6);
        horizontalList.add(R.drawable.frame_7);
        horizontalList.add(R.drawable.frame_8);
        horizontalList.add(R.drawable.frame_9);
        horizontalList.add(R.drawable.frame_10);

        horizontalAdapter = new HorizontalAdapter(horizontalList);

        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(FramesActivity.this, LinearLayoutManager.HORIZONTAL, false);
        horizontal_recycler_view.setLayoutManager(horizontalLayoutManagaer);
        horizontal_recycler_view.setAdapter(horizontalAdapter);

        toolbar_title = findViewById(R.id.toolBar_title);
        // onResume runs after onCreate and sets this same view to the app name, so this text is
        // replaced before the screen settles.
        toolbar_title.setText("Saved Your Image");
        saveButton = findViewById(R.id.toolBar_image);
        saveButton.setImageResource(R.drawable.saveimage_drawable);
        saveButton.setVisibility(View.VISIBLE);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                takeScreenImage();
            }
        });

    }
    /**
     * Decodes the full picture only to read its pixel size. If the decode throws or yields null,
     * it returns and the previous overlay stays. The frame is then stretched to exactly that size
     * without filtering. For example, a 500x500 frame over a 1080x1080 crop becomes 1080x1080, so
     * the overlay lines up with the picture however the ImageViews scale them.
     */
    public void setFrameToImage(Bitmap frame)
    {

        Bitmap originalImageBitmap = null;
        try {
            originalImageBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImageUri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (originalImageBitmap==null) {
            return;
        }
        int imageHeight = 0;
        int imageWidth = 0;
        if (originalImage.getDrawable() != null) {
            imageWidth = originalImageBitmap.getWidth();
            imageHeight = originalImageBitmap.getHeight();
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (imageWidth > metrics.widthPixels) {
            imageHeight = imageHeight * metrics.widthPixels / metrics.widthPixels;
        }

        Bitmap scaledFrame = Bitmap.createScaledBitmap(frame, originalImageBitmap.getWidth(), originalImageBitmap.getHeight(), false);

        overlayImage.setImageBitmap(scaledFrame);
    }
    /**
     * Captures what the layout with both images currently draws on screen. The saved size is
     * therefore the view's size, not the source picture's.
     */
    private void takeScreenImage() {
        RelativeLayout rlCanvas=findViewById(R.id.fina_image);
        rlCanvas.setDrawingCacheEnabled(true);
        // The copy is made before the cache is disabled, because turning the cache off releases
        // the cached bitmap and the copy keeps the pixels.
        Bitmap finalBitmap = Bitmap.createBitmap(rlCanvas.getDrawingCache());
        rlCanvas.setDrawingCacheEnabled(false);
        saveImage(finalBitmap);
        finish();
    }

    private void saveImage(Bitmap finalBitmap) {


        // The folder sits directly under the external storage root. mkdir creates one level only,
        // and if it fails the method returns with no message to the user.
        String imagePath = Environment.getExternalStorageDirectory()+ "/Photo Frames";
        File myDir = new File(imagePath);
        if (!myDir.exists()) {
            if(!myDir.mkdir()){
                return;
            }
        }
        // The name uses month, day, two-digit year and a 12-hour clock with no AM/PM marker. A
        // picture saved at 3:05:09 afternoon gets a time part of "03-05-09". A second save that
        // produces the same name takes the else branch and writes nothing.
        CharSequence time = DateFormat.format("MM-dd-yy hh-mm-ss", new Date().getTime());
        File imageFile = new File(myDir, "indianframes-"+time + ".jpg");
        if (!imageFile.exists()) {
            try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();

                Toast.makeText(this, "Image Saved", Toast.LENGTH_SHORT).show();
                // Asks the media scanner to index the new file so gallery apps can list it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imageFile)));
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                finish();
            } catch (IOException e) {
                // The user is told, and takeScreenImage still closes the activity.
                Toast.makeText(this, "Image Not Saved", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (Exception e) {
                // Any other exception is only logged, with no message to the user.
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "File With Same Name Already Exist", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the toolbar title is reset to the app name each
        // time.
        TextView textView = findViewById(R.id.toolBar_title);
        textView.setText(R.string.app_name);
    }

    /**
     * Inner, non-static adapter. It reads the activity's selectedImageUri and calls
     * setFrameToImage, so it needs a live FramesActivity.
     */
    public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.MyViewHolder> {

        private List<Integer> horizontalList;
        /**
         * Must have at least as many entries as horizontalList, because a tap at any listed
         * position reads overlayList at that index.
         */
        private List<Integer> overlayList;
        /**
         * Index of the highlighted row. It starts at 0 to match the frame set in onCreate.
         */
        int selectedPosition = 0;



        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView image;
            public ImageView originalImage;
            RelativeLayout singleBackground;

            public MyViewHolder(View view) {
                super(view);
                image = view.findViewById(R.id.imageView);
                originalImage = view.findViewById(R.id.original_image);
                singleBackground = view.findViewById(R.id.row_bg);
            }
        }


        public HorizontalAdapter(List<Integer> horizontalList) {
            this.horizontalList = horizontalList;
            overlayList = new ArrayList<>();
            overlayList.add(R.drawable.frame_1);
            overlayList.add(R.drawable.frame_2);
            overlayList.add(R.drawable.frame_3);
            overlayList.add(R.drawable.frame_4);
            overlayList.add(R.drawable.frame_5);
            overlayList.add(R.drawable.frame_6);
            overlayList.add(R.drawable.frame_7);
            overlayList.add(R.drawable.frame_8);
            overlayList.add(R.drawable.frame_9);
            overlayList.add(R.drawable.frame_10);
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.horizontal_item_view, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            // The selected state is set on every bind, because recycled rows would otherwise keep
            // a highlight from an earlier position.
            if (selectedPosition == position) {
                holder.singleBackground.setSelected(true);
            }
            else{
                holder.singleBackground.setSelected(false);
            }
            // Each row shows the frame and the user's picture, both resized to 150x150 pixels.
            Picasso.with(FramesActivity.this).load(horizontalList.get(position)).resize(150,150).into(holder.image);
            Picasso.with(FramesActivity.this).load(selectedImageUri).resize(150,150).into(holder.originalImage);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The position captured at bind time is used. This holds because
                    // notifyDataSetChanged below rebinds every row with fresh listeners.
                    selectedPosition = position;
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                            overlayList.get(position));
                    setFrameToImage(bitmap);
                    // Rebinding all rows moves the highlight from the old selection to the new
                    // one.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Row count comes from horizontalList alone.
            return horizontalList.size();
        }
    }

    /**
     * Keeps the banner hidden until an ad actually loads. A failed load keeps it hidden, and
     * offline no request is sent at all.
     */
    private void initializeAds(){
        final AdView mAdView = findViewById(R.id.adView_frames);
        if(isNetworkConnected()) {
            mAdView.setVisibility(View.INVISIBLE);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.INVISIBLE);
        }
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                mAdView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Shows the loaded banner only if a network is still reported at that moment.
                if(isNetworkConnected()) {
                    mAdView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Returns true whenever the system reports an active network, without checking whether that
     * network is connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null;
    }
}
