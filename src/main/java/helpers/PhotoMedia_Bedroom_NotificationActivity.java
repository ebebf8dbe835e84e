/*
 * Displays a promoted app from a notification and sends the user to its store page, while listing
 * further apps in a grid below. onCreate reads the title, body, image and launch URL from the
 * intent extras, wires the install button, schedules an automatic store launch and then starts
 * fetchAppList. fetchAppList posts to AppSettings.catalogUrl with Volley and refills the static
 * AppSettings.appItems list, which AppGridAdapter reads by position. Because the response handler
 * notifies the static gridAdapter, that field has to be set before the request is sent, as
 * onCreate does.
 */
package helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.photomedia.bedroom.photoeditor.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoMedia_Bedroom_NotificationActivity extends Activity {

    private GridView gridView;
    /**
     * Static so the static fetchAppList callback can refresh it; it holds the adapter of the most
     * recently created screen.
     */
    static AppGridAdapter gridAdapter;


    /**
     * The request runs asynchronously; the listener runs later, once a response arrives.
     */
    public static void fetchAppList(final Context context){
        String remoteurl = AppSettings.catalogUrl;
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                remoteurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            // A response that is not valid JSON or lacks "shareapplist" throws
                            // before the clear below, so the previous list stays on screen.
                            JSONArray jsonArray = jsonObject.getJSONArray("shareapplist");
                            // Each response replaces the apps of the one before.
                            AppSettings.appItems.clear();
                            // Notifying right after the clear empties the grid before it refills.
                            // A parse error part way through the loop leaves only the items added
                            // so far.
                            gridAdapter.notifyDataSetChanged();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                AppItem item = parseAppItem(jsonArray.getJSONObject(i));
                                AppSettings.appItems.add(item);
                                gridAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors are only logged, and the grid keeps its current
                        // items.
                        Log.e("Error", "Register Error: " + error.getMessage());
                    }
                }
        );
        Volley.newRequestQueue(context).add(stringRequest);
    }

    private static final AppItem parseAppItem(JSONObject jObj) throws JSONException {
        int code = jObj.getInt("code");
        // Html.fromHtml turns markup and entities into plain text; for example, "A &amp; B"
        // becomes "A & B".
        String title = Html.fromHtml(jObj.getString("title")).toString();
        String packageName = jObj.getString("packagename");
        String imagePath = jObj.getString("imgpath");
        String buttonColor = jObj.getString("buttoncolor");
        return new AppItem(code, title, packageName, imagePath, buttonColor);
    }


    @Override
    public void onBackPressed() {
        // Back relaunches the splash screen before the default handling closes this one.
        Intent intent = new Intent(this,PhotoMedia_Bedroom_AutoSplashActivity.class);
        startActivity(intent);
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photomedia_bedroom_activity_notification);

        Intent caller = getIntent();
        String launchUrl = caller.getStringExtra("launchUrl");
        String title = caller.getStringExtra("title");
        String body = caller.getStringExtra("body");
        String bigPicture = caller.getStringExtra("bigPicture");
        // The package id is the text between the first and second "id=". For
        // "details?id=com.example.app" it is "com.example.app". A launchUrl with no "id=" yields a
        // one-element array, and index 1 throws.
        String packageId = launchUrl.split("id\\=")[1];

        TextView name = findViewById(R.id.title);
        TextView details = findViewById(R.id.body);
        ImageView icon = findViewById(R.id.imageView);

        name.setText(title);
        details.setText(body);

        Picasso.with(this)
                .load(bigPicture)
                .into(icon);

        View installBtn = findViewById(R.id.installBtn);
        installBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                try{
                    // The market: scheme needs a store app. Without one, ActivityNotFoundException
                    // is thrown and the web page opens instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)));
                }catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageId)));
                }
            }
        });


        // After 2000 ms the store page opens on its own, exactly as a tap on the install button
        // would, unless the screen has closed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the screen is closing when the 2000 ms are up, nothing opens.
                if (isFinishing()) return;
                try{
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)));
                }catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageId)));
                }
            }
        }, 2000);


        gridView = findViewById(R.id.grid_view);
        gridAdapter = new AppGridAdapter(this);
        gridView.setAdapter(gridAdapter);
        // Must follow the adapter assignment above, because the response handler calls
        // gridAdapter.
        fetchAppList(this);

    }

    public class AppGridAdapter extends BaseAdapter {
        private Context context;

        public AppGridAdapter(Context c) {
            context = c;
        }

        public int getCount() {
            // The count follows the shared list, so the grid shows whatever fetchAppList last put
            // there.
            return AppSettings.appItems.size();
        }

        public Object getItem(int position) {
            // getItem and getItemId play no part in display; getView reads AppSettings.appItems by
            // position directly.
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            AppItem item = AppSettings.appItems.get(position);
            // A new row is inflated on every call, and convertView is not reused.
            View grid = inflater.inflate(R.layout.photomedia_bedroom_custom_grid, null);

            TextView textView = grid.findViewById(R.id.txt_title);
            ImageView imageView = grid.findViewById(R.id.iv);

            // The package name travels as the view's tag, so the click handler reads it from the
            // clicked view rather than from the position.
            grid.setTag(item.getPackageName());
            grid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If no store app handles it, the web page opens instead.
                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id="+v.getTag()));
                        startActivity(intent);
                    }catch (Exception e){
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + v.getTag())));
                    }
                }
            });
            //set value into textview
            textView.setText(item.getTitle());
            // load image from the item's image path
            Picasso.with(context).load(item.getImagePath()).into(imageView);
            return grid;
        }
    }
}
