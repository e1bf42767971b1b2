/*
 * Binds three parallel lists to grid cells: titles, drawable names and integer ratings. Each new
 * cell inflates topic_item and caches its text, image and rating views in a ViewHolder stored as
 * the view's tag. A recycled cell reads that holder back instead of searching its views again. The
 * count comes from titles, so images and ratings need at least as many entries. getItem and
 * getItemId both return the position itself.
 */
package com.dorlenex.htmlquiz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

//адаптер компонента gridView для контроля распределения карточек по ячейкам решетки

class TopicAdapter extends BaseAdapter {

    //поля класса

    private final Context context;
    /**
     * Indexed by the same position: titles are CharSequence values, images are drawable names and
     * ratings are Integer values.
     */
    private final ArrayList titles, images, ratings;

    //конструктор класса

    TopicAdapter(Context context, ArrayList titles, ArrayList images, ArrayList ratings) {
        this.context = context;
        this.titles = titles;
        this.images = images;
        this.ratings = ratings;
    }

    //возвращение идентификатора ресурса из строки (с названием изображения из res/drawable/)

    public static int resolveDrawableId(Context context, String drawableName) {
        // Locale.ROOT lowercases the same way on any device locale; for example, "Tags" becomes
        // "tags".
        String newDrawableName = drawableName.toLowerCase(Locale.ROOT);
        // getIdentifier returns 0 when no drawable has that name.
        int resourceId = context.getResources().getIdentifier(newDrawableName, "drawable", context.getPackageName());
        return resourceId;
    }

    //метод, который возвращает число элементов

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the title stored at that position.
        return position;
    }

    //идентификатор элемента совпадает с его позицией

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // This path runs only when there is no recycled view to reuse.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null)
            {
                convertView = inflater.inflate(R.layout.topic_item, parent, false);
            }

            holder = new ViewHolder();
            if (convertView != null)
            {
                holder.title = convertView.findViewById(R.id.grid_text);
                holder.image = convertView.findViewById(R.id.grid_image);
                holder.rating = convertView.findViewById(R.id.grid_rating);
                convertView.setTag(holder);
            }
        } else {
            // A recycled view carries the holder that was set as its tag when it was first
            // inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText((CharSequence) titles.get(position));
        int imageId = resolveDrawableId(context, (String) images.get(position));
        holder.image.setImageResource(imageId);
        // The Integer is unboxed and then widened to the float that setRating takes.
        holder.rating.setRating((Integer) ratings.get(position));
        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        ImageView image;
        RatingBar rating;
    }
}
