/*
 * Supplies the rows of a notes list from the given list of Notes, inflating item_note once per
 * recycled view and caching its views in a ViewHolder. Each row shows a photo or document icon,
 * the label, the author and the time stamp.
 */
package com.braritro.aom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braritro.aom.R;
import com.braritro.aom.models.Notes;

import java.util.ArrayList;

/**
 * adapter to display notes list
 */
public class NoteAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<Notes> notesArrayList;
    private Context context;


    public NoteAdapter(Context context, ArrayList<Notes> notesArrayList) {
        this.notesArrayList=notesArrayList;
        this.context=context;
        inflater= LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return notesArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return notesArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated only when none is offered for reuse; otherwise the holder stored
        // in its tag gives the cached child views.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_note, parent, false);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.tvNoteLabel = (TextView) convertView.findViewById(R.id.tvNoteLabel);
            holder.tvNoteCreated = (TextView) convertView.findViewById(R.id.tvNoteCreated);
            holder.tvNoteTimeStamp = (TextView) convertView.findViewById(R.id.tvNoteTimeStamp);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Image notes get the photo icon and all other notes the document icon; the icon is set on
        // every call so recycled rows never keep an old one.
        if(notesArrayList.get(position).isImage){
            holder.ivIcon.setImageResource(R.mipmap.photo_icon_s);
        }else{
            holder.ivIcon.setImageResource(R.mipmap.document_icon_s);
        }

        holder.tvNoteLabel.setText(notesArrayList.get(position).getLabel());
        // The author line is built as type, colon, first name, space, last name; for example
        // "Nurse:Ann Lee".
        holder.tvNoteCreated.setText(notesArrayList.get(position).getUserTypeStr()+":"+notesArrayList.get(position).getFirstName()+" "+notesArrayList.get(position).getLastName());
        holder.tvNoteTimeStamp.setText(notesArrayList.get(position).getTimeStamp());
        return convertView;
    }

    private class ViewHolder {
        TextView tvNoteLabel,tvNoteCreated,tvNoteTimeStamp;
        ImageView ivIcon;
    }
}
