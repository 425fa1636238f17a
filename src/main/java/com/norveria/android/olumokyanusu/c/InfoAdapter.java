/*
 * Lists Info entries as title cards, using a separate layout for unread ones. The entries live in
 * a map keyed from 1, and both getItemViewType and onBindViewHolder read the entry for adapter
 * position p at key p + 1. The language is read once in the constructor and decides whether the
 * Turkish or English name is shown, so a language change appears only once a new adapter is built.
 */
package com.norveria.android.olumokyanusu.c;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveria.android.olumokyanusu.R;
import com.norveria.android.olumokyanusu.a.Info;
import com.norveria.android.olumokyanusu.b.LocaleHelper;

import java.util.HashMap;

public class InfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private static final int ITEM_TYPE_NEW = 0;
    private static final int ITEM_TYPE_NORMAL = 1;

    private Context mContext;
    private HashMap<Integer, Info> infoList;

    private String lang;

    public InfoAdapter(Context mContext, HashMap<Integer, Info> infoList) {
        this.mContext = mContext;
        this.infoList = infoList;

        // Anforderung Status der Sprache
        lang = LocaleHelper.getLanguage(mContext);

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case ITEM_TYPE_NORMAL:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.info_card, parent, false);
                viewHolder = new InfoViewHolder(v);
                break;
            case ITEM_TYPE_NEW:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.info_card_new, parent, false);
                viewHolder = new NewInfoViewHolder(v);
                break;
        }
        return viewHolder;
    }

    /**
     * Map keys must run without gaps from 1 to size(). With three entries, positions 0, 1 and 2
     * read keys 1, 2 and 3; a missing key returns null and throws at the first method call on
     * info.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        //position+1 aus HashMap
        Info info = infoList.get(position + 1);
        // Only the exact string "tr" selects getName; every other language value gets getName_en.
        String title;

        //lang
        if ( lang.equals("tr") )
            title = info.getName();
        else
            title = info.getName_en();

        // The cast follows the same isRead test as getItemViewType, so it matches the holder
        // onCreateViewHolder made for this position. Only the title is set here, and the image
        // views are left as the layout provides them.
        if( info.isRead() ) {
            //NORMAL
            ((InfoViewHolder)viewHolder).title.setText(title); //Position id Titel
        }
        else {      //NEU
            ((NewInfoViewHolder)viewHolder).title.setText(title); //Position id Titel
        }
    }

    //Anzahl info
    @Override
    public int getItemCount() {
        // Counts map entries, which matches the highest position only when keys are exactly 1 to
        // n.
        return infoList.size();
    }

    //rows return
    @Override
    public int getItemViewType(int position) {
        Info info = infoList.get( position + 1 );
        // Unread gives ITEM_TYPE_NEW (0), and read gives ITEM_TYPE_NORMAL (1).
        int viewType = ITEM_TYPE_NORMAL;
        if( ! info.isRead() )
            viewType = ITEM_TYPE_NEW;
        return viewType;
    }

    //Klasse Normal info
    public class InfoViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView img;
        public InfoViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            // img is looked up but never filled by this adapter.
            img = view.findViewById(R.id.thumbnail);
        }
    }

    //Klasse NEU info
    public class NewInfoViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView img;

        public NewInfoViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title_new);
            img = view.findViewById(R.id.thumbnail_new);
        }
    }
}
