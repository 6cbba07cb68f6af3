/*
 * Reports whether the Vitamio media libraries are ready for an activity and starts loading them if
 * not. Loading runs on a background task behind a non-cancelable progress dialog, while the method
 * returns false at once, so callers cannot use the libraries until a later check passes.
 */
package com.zenrerel.videocore;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import com.zenrerel.taoren.R;

import io.vov.vitamio.Vitamio;

public final class LibsChecker
{
    public static final String FROM_ME = "fromVitamioInitActivity";

    public static final boolean checkVitamioLibs(final Activity ctx)
    {
        // An activity launched with the FROM_ME extra set to true always gets true here, and no
        // initialization starts.
        if (!Vitamio.isInitialized(ctx) && !ctx.getIntent().getBooleanExtra(FROM_ME, false))
        {
        	
        	
        	new AsyncTask<Object, Object, Boolean>(){
        		
        		private Dialog dialog;
        		
        		@Override
        		protected void onPreExecute() {
					dialog= new Dialog(ctx,R.style.Dialog);
					dialog.setCancelable(false);
					dialog.setContentView(R.layout.progress_dialog_lite);
					dialog.show();
        		}

        		@Override
        		protected Boolean doInBackground(Object... params) {
        			// The native library is found by its raw resource name at runtime.
        			return Vitamio.initialize(ctx, ctx.getResources().getIdentifier("libarm", "raw", ctx.getPackageName()));
        		}

          		@Override
        		protected void onPostExecute(Boolean inited) {
          			dialog.dismiss();
          		}
        		
        	}.execute();
        	
        	
            return false;
        }
        return true;
    }
}
