/*
 * Adapts the saved HistoryEntity list into rows for an AdapterView, using the same row layout for
 * the closed view and the drop-down. Each row shows the city name in a custom font and highlights
 * the row at currentPosition. It shows an action icon only when more than one city exists. Tapping
 * that icon opens a dialog whose two buttons either make the row's city the home location through
 * PreferencesManager and LocationActivity, or ask AndroidLauncher to remove it. The adapter holds
 * the caller's list by reference and never changes it itself.
 */
package com.cat.weather.smart.forecast.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cat.weather.smart.forecast.AndroidLauncher;
import com.cat.weather.smart.forecast.R;
import com.cat.weather.smart.forecast.activity.LocationActivity;
import com.cat.weather.smart.forecast.sqlite.HistoryEntity;
import com.cat.weather.smart.forecast.utils.PreferencesManager;

import java.util.ArrayList;

public class CitiesAdapter extends BaseAdapter {
    Context context;
    ArrayList<HistoryEntity> cities;
    LayoutInflater inflater;
    Typeface typeface;
    int currentPosition;


    // Конструктор
    public CitiesAdapter(Context ctx, ArrayList<HistoryEntity> objects, int currentPosition) {
        cities = objects;
        this.currentPosition = currentPosition;
        context = ctx;
        // The font is loaded from assets once here and reused for every row bound.
        typeface = Typeface.createFromAsset(ctx.getAssets(), "vertexio.otf");
        inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        return getCustomView(pos, convertView, parent);
    }

    // кол-во элементов
    @Override
    public int getCount() {
        return cities.size();
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list order changes.
        return position;
    }

    public View getCustomView(final int position, View convertView, ViewGroup parent) {

        // используем созданные, но не используемые view
        View v = convertView;
        if (v == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);

            v = layoutInflater.inflate(R.layout.list_city_item, null);
        }

        TextView textView = v.findViewById(R.id.text);
        textView.setTypeface(typeface);


        // Название
        textView.setText(cities.get(position).city);

        View deleteView = v.findViewById(R.id.deleteView);
        // With a single city the icon is hidden, so neither home nor removal can be chosen from
        // that row.
        if (getCount() > 1) {
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
        }

        ImageView bgView = v.findViewById(R.id.bg_view);

        // currentPosition is fixed when the adapter is built. Every other row's background is
        // cleared so that a recycled view does not keep the highlight.
        if (currentPosition == position) {
            bgView.setImageResource(R.drawable.shade_plane);
        } else {
            bgView.setImageDrawable(null);
        }
        // The listener is reattached on every bind and captures this position, so a recycled view
        // acts on the city it currently shows.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder adb=new AlertDialog.Builder(context);
                adb.setCancelable(true);

                final View view = LayoutInflater.from(context).inflate(R.layout.menu_popup, null);

                final AlertDialog d = adb.create();
                d.setCancelable(true);
                d.setView(view,0,0,0,0);
                view.findViewById(R.id.setAsHome).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LocationActivity.GetInstance().checkTogle(false);
                        PreferencesManager.SaveHomeCoordinates(cities.get(position), context);
                        ((LocationActivity)context).invalidateHomeLabel(cities.get(position).city);
                        d.dismiss();
                    }
                });

                view.findViewById(R.id.remove).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removal is delegated by city name; this adapter's list is not changed
                        // here.
                        AndroidLauncher.GetInstance().removeCity(cities.get(position).city);
                        d.dismiss();
                    }
                });



                d.show();
            }
        });

        return v;
    }
}
