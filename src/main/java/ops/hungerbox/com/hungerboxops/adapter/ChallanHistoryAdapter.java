/*
 * Lists challan history rows with amount, bank, deposit and upload dates, and a status badge.
 * Tapping "view challan" starts a background AsyncTask. The task downloads the file at the
 * challan's path into the external storage root, names it after the last URL segment, adds it to
 * the MediaStore images table and opens an image viewer. The single progressDialog field is
 * created again on every bind, and the task shows and dismisses whichever dialog the field holds
 * at that moment.
 */
package ops.hungerbox.com.hungerboxops.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.model.ChallanHistory;

public class ChallanHistoryAdapter extends RecyclerView.Adapter<ChallanHistoryItemViewHolder> {
    public static final int progressType = 0;
    // Progress Dialog
    private ProgressDialog progressDialog;

    ArrayList<ChallanHistory> challanHistories;
    Activity activity;
    LayoutInflater inflater;

    public ChallanHistoryAdapter(Activity activity, ArrayList<ChallanHistory> challanHistories){
        this.challanHistories = challanHistories;
        this.activity = activity;
        inflater = LayoutInflater.from (activity);
    }

    @Override
    public ChallanHistoryItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate (R.layout.challan_history_list_item,parent,false);
        return new ChallanHistoryItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChallanHistoryItemViewHolder holder, int position) {
        final ChallanHistory challanHistory = challanHistories.get(position);
        // The amount is shown with an "Rs " prefix, for example "Rs 1500".
        holder.tvAmount.setText("Rs "+challanHistory.getAmount());
        holder.tvBank.setText(challanHistory.getBankName());
        holder.tvDepositDate.setText(challanHistory.getDepositDate());
        holder.tvUploadDate.setText(challanHistory.getUploadedDate());
        // Each bind replaces the shared dialog. The download task reads this field when it starts
        // and when it ends, so it uses the dialog from the most recent bind.
        progressDialog = new ProgressDialog(activity);
        holder.tvViewChallan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chained getters reach the file path string, which the task receives as
                // f_url[0] and treats as a full URL.
                new DownloadFromURL().execute( challanHistory.getFileDownload().getFileDownload().getFilePath());
            }
        });
        // "reviewed" and "new" both show as pending. Any other status leaves the badge text and
        // background as they were.
        switch (challanHistory.getStatus()){
            case "verified":
                holder.tvResult.setText("Approved By Finance");
                holder.tvResult.setBackgroundResource(R.drawable.primary_button_back);
                break;
            case "failed":
                holder.tvResult.setText("Rejected By Finance");
                holder.tvResult.setBackgroundResource(R.drawable.red_button_back);
                break;
            case "reviewed":
            case "new":
                holder.tvResult.setText(" Pending Approval ");
                holder.tvResult.setBackgroundResource(R.drawable.orange_button_back);
                break;
        }
    }
    private static void addImageToGallery(final String filePath, final Context context) {

        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
        values.put(MediaStore.MediaColumns.DATA, filePath);

        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setType("image/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return challanHistories.size();
    }
    /**
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
     * thread. doInBackground returns the written file path, or null after any exception, and
     * onPostExecute picks its toast from that result.
     */
    class DownloadFromURL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Downloading Image");
            progressDialog.show();
        }

        /**
         * Downloading file in background thread
         * */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                // This connection is used only to read the content length. The bytes themselves
                // are read through a second stream from url.openStream().
                URLConnection connection = url.openConnection();
                connection.connect();

                // Get file length
                int lengthOfFile = connection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // The local file name is everything after the last "/". For example,
                // ".../challan/abc.jpg" gives "abc.jpg". A URL with no "/" gives index -1 + 1 = 0,
                // so the whole string is used.
                String destinationPath = f_url[0].substring(f_url[0].lastIndexOf("/")+1);
                // Output stream to write file
                OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" + destinationPath);
                // The returned path is the one written to, in the external storage directory.
                String sdCard = Environment.getExternalStorageDirectory().toString();
                String filePath= sdCard + "/" + destinationPath;

                byte data[] = new byte[1024];

                // total counts the bytes read so far and drives the percentage. For example, 512
                // of 2048 bytes gives (512 * 100) / 2048 = 25.
                long total = 0;

                // If the reported length is 0, the long division throws. The catch below then
                // turns that into a null result and the "Fail To Download Image" toast.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                // Streams are closed only on this success path. An exception jumps straight to the
                // catch.
                input.close();
                // Returns the full path on external storage. onPostExecute passes it to the
                // gallery insert.
                return filePath;
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }

            // null tells onPostExecute that the download failed.
            return null;
        }

        /**
         * Updating progress bar if you want change UI when downloading Image
         * */
        protected void onProgressUpdate(String... progress) {

        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String filePath) {
            // dismiss the dialog after the file was downloaded
            if(filePath != null) {
                // Success path: the toast shows, then the file is registered in the gallery and a
                // viewer is launched.
                Toast.makeText(activity,"Image Downloaded",Toast.LENGTH_SHORT).show();
                addImageToGallery(filePath,activity);
            } else {
                Toast.makeText(activity,"Fail To Download Image",Toast.LENGTH_SHORT).show();
            }
            // The dismiss is guarded because the dialog in the field may never have been shown.
            if(progressDialog.isShowing())
                progressDialog.dismiss();

        }

    }
}
