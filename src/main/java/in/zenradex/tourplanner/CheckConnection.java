package in.zenradex.tourplanner;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class CheckConnection {

     private Context context;

     public boolean isConnected(Context context){
          this.context = context;
          ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
          //Currently active network, if any
          NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
          if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
               //Checks if the device is connected to a WIFI network
               NetworkInfo wlan = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
               //Checks if the device is connected to a MOBILE network
               NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
               //Only a mobile or a wifi connection counts as connected
               if (mobile != null && mobile.isConnectedOrConnecting() || wlan != null && wlan.isConnectedOrConnecting()){
                    return true;
               }else{
                    //User is not connected
                    return false;
               }
          }else{
               return false;
          }
     }
}
