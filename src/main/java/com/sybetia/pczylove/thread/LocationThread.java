/*
 * Looks up the device's last known position and turns it into a place name on this worker thread,
 * then reports to the handler. The GPS fix is tried first and the network fix only when GPS has
 * none. If there is no fix, no geocoder match, or any exception, the handler gets fail + 209 with
 * an empty string; otherwise it gets 209 with the joined address parts.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import com.sybetia.pczylove.util.Prints;

import java.util.List;
import java.util.Locale;

public class LocationThread extends PublicTread{
	private Context mContext;
	public LocationThread(Handler mHandler,Context context) {
		this.handler = mHandler;
		this.mContext=context;
	}

	@Override
	public void run() {
		super.run();

		Geocoder geocoder;
		List<Address> addresses;
		try {
			double latitude = 0.0;
			double longitude = 0.0;
			LocationManager locMan=(LocationManager) mContext
					.getSystemService(Context.LOCATION_SERVICE);
			Location loc = locMan
					.getLastKnownLocation(locMan.GPS_PROVIDER);
			// getLastKnownLocation returns a stored fix without waiting for a new one, so null
			// means that provider has nothing cached.
			if (loc==null) {
				loc = locMan
						.getLastKnownLocation(locMan.NETWORK_PROVIDER);
			}
			if (loc==null) {
				sendMessage(fail + 209, "");
			}else{
				geocoder = new Geocoder(mContext, Locale.getDefault());
				latitude = loc.getLatitude();
				longitude = loc.getLongitude();
				// Asks for at most one match. The geocoder lookup can block, so it belongs on this
				// thread.
				addresses = geocoder.getFromLocation(latitude, longitude, 1);
				if (addresses.size() > 0) {
					Address address = addresses.get(0);
					String city = address.getCountryName();
					city = address.getLocality();
					String mAdminArea = address.getAdminArea();
					String mSubLocality = address.getSubLocality();
					// Joins admin area, locality and sub-locality with no separator, and each null
					// part becomes empty; for example "A", "B", null gives "AB".
					sendMessage(209,(mAdminArea==null?"":mAdminArea)+(city==null?"":city)+(mSubLocality==null?"":mSubLocality));
				}else{
					Prints.i("有服务没数据");
					sendMessage(fail + 209, "");
				}
				
			}
			
		} catch (Exception e) {
			Prints.i("报错");
			sendMessage(fail + 209, "");
			e.printStackTrace();
		}
	}
}
