package com.solvoza.textstickermaker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

// this implements ListAdapter
public class FontListAdapter extends BaseAdapter {

    public Context context;
    private LayoutInflater inflater;
    /**
     * This field is static, so each new adapter reloads the array and replaces it for every
     * existing instance.
     */
    private static String[] fontNames;
    private Typeface defaultTypeface;
    private Typeface selectedTypeface;

    String sampleText = "";

    static class ViewHolder {
        TextView textView;
    }

    /**
     * sampleText is the sample shown under each font name. It must not be null, because getView
     * reads its length.
     */
    public FontListAdapter(Context context, String sampleText) {
        this.context = context;
        this.sampleText = sampleText;
        this.inflater = LayoutInflater.from(context);
        Resources res = context.getResources();
        fontNames = res.getStringArray(R.array.arrayFonts);
    }

    @Override
    public int getCount() {
        return fontNames.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the font name.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.spinner_layout, null);

            // Creates a ViewHolder and store references to the child view
            // we want to bind data to.
            holder = new ViewHolder();
            holder.textView = convertView.findViewById(R.id.spinnerTarget);

            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextView.
            holder = (ViewHolder) convertView.getTag();
        }

        if (position == 0 && defaultTypeface == null) {
            defaultTypeface = holder.textView.getTypeface();
        }

        // Selected Font
        if (position > 0) {
            // Row 0 keeps the default typeface. Every other row loads "fonts/<name>" from assets
            // again on each bind.
            final String fontPath = "fonts/" + fontNames[position];
            selectedTypeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            holder.textView.setTypeface(selectedTypeface);
        } else {
            holder.textView.setTypeface(defaultTypeface);
        }

        // Cuts the name at its first dot, so "Roboto.ttf" shows as "Roboto".
        String fontName = fontNames[position];
        if (fontName.contains(".")) {
            fontName = fontName.substring(0, fontName.indexOf("."));
        }

        // Samples longer than 20 characters show only their first 20 plus "..".
        if (sampleText.length() > 20)
            holder.textView.setText(" " + fontName + "\n " + sampleText.subSequence(0, 20) + "..");
        else
            holder.textView.setText(" " + fontName + "\n " + sampleText);
        return convertView;
    }

}
