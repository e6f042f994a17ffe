/*
 * An adapter that shows one list row per entry of the SSID array. Each row's four text views and
 * image are filled from parallel arrays at the same position. The ArrayAdapter base counts rows
 * from the SSID array alone, so the other four arrays must be at least as long.
 */
package fr.belralix.magixwifi;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomList extends ArrayAdapter<String>{

    private final Activity context;
    private final String[] SSID;
    private final String[] CHANNEL;
    private final String[] FREQUENCE;
    private final String[] SIGNAL;
    private final Integer[] imageId;

    public CustomList(Activity context, String[] mSSID, String[] mCHANNEL, String[] mFREQUENCE, String[] mSIGNAL, Integer[] imageId) {

        // Passing mSSID as the item list is what sets the number of rows.
        super(context, R.layout.list_single, mSSID);
        this.context = context;
        this.SSID = mSSID;
        this.CHANNEL = mCHANNEL;
        this.FREQUENCE = mFREQUENCE;
        this.SIGNAL = mSIGNAL;
        this.imageId = imageId;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A recycled row is reused when one is passed in, and a new one is inflated only
        // otherwise. Every field is overwritten below, so no values from an earlier position
        // remain.
        View rowView = view;
        //Recherche si la vue a deja ete inflatee
        if(rowView == null) {
            //inflate la vue
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.list_single, parent, false);
        }

        TextView TXT_SSID = (TextView) rowView.findViewById(R.id.SSID);
        TextView TXT_CHANNEL = (TextView) rowView.findViewById(R.id.CHANNEL);
        TextView TXT_FREQUENCE = (TextView) rowView.findViewById(R.id.FREQUENCE);
        TextView TXT_SIGNAL = (TextView) rowView.findViewById(R.id.SIGNAL);

        ImageView imageView = (ImageView) rowView.findViewById(R.id.img);

        TXT_SSID.setText(SSID[position]);
        TXT_CHANNEL.setText(CHANNEL[position]);
        TXT_FREQUENCE.setText(FREQUENCE[position]);
        TXT_SIGNAL.setText(SIGNAL[position]);
        // imageId holds drawable resource ids, one per row position.
        imageView.setImageResource(imageId[position]);

        return rowView;
    }
}
