/*
 * Shows a list of CharacterInfo entries as image rows in a RecyclerView, choosing one of two
 * layouts per row. getItemViewType marks a row NEW only when the character is unread and
 * clickable, and onCreateViewHolder inflates the matching layout and holder. onBindViewHolder
 * repeats the same test to decide which holder class to cast before Glide loads the image into it.
 * The list is held by reference, so changes to it show only after the adapter is notified.
 */
package com.norveria.android.olumokyanusu.c;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norveria.android.olumokyanusu.R;
import com.norveria.android.olumokyanusu.a.CharacterInfo;

import java.util.List;

public class CharacterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM_TYPE_NEW = 0;
    private static final int ITEM_TYPE_NORMAL = 1;
    private List<CharacterInfo> characterList;
    private Context mContext;


    public CharacterAdapter(Context mContext, List<CharacterInfo> characterList) {
        this.mContext = mContext;
        this.characterList = characterList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than the two constants, and getItemViewType
        // returns just those two.
        RecyclerView.ViewHolder viewHolder = null;
        View v;
        switch (viewType) {
            case ITEM_TYPE_NORMAL:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.character_list_row, parent, false);
                viewHolder = new CharacterViewHolder(v);
                break;
            case ITEM_TYPE_NEW:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.character_list_row_new, parent, false);
                viewHolder = new NewCharacterViewHolder(v);
                break;
        }
        return viewHolder;
    }

    //Verarbeitung der Daten pro Zeilenposition
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The branches here must match getItemViewType exactly, because each cast assumes the
        // holder created for that type. Unread and clickable casts to NewCharacterViewHolder;
        // every other case casts to CharacterViewHolder.
        CharacterInfo character = characterList.get(position);
        if( ! character.isRead() ) {                    //noch nicht gelesen
                 //NEU
            if (character.isClickable()) {
                // Disk caching is turned off and animation is skipped, so the image is not cached
                // on disk and appears without a fade.
                Glide.with(((NewCharacterViewHolder)viewHolder).img.getContext()).load(character.getImage())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .dontAnimate()
                        .into(((NewCharacterViewHolder)viewHolder).img);
            }
            else {
                Glide.with(((CharacterViewHolder)viewHolder).img.getContext()).load(character.getImage())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .dontAnimate()
                        .into(((CharacterViewHolder)viewHolder).img);
            }
        }
        else{     //NORMAL
            Glide.with(((CharacterViewHolder)viewHolder).img.getContext()).load(character.getImage())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate()
                    .into(((CharacterViewHolder)viewHolder).img);
        }

    }

    //Auslesen der Anzahl Character
    @Override
    public int getItemCount() {
        // The size is read from the shared list each time, so the row count follows whatever the
        // list holds when the RecyclerView asks.
        return characterList.size();
    }

    //Nur ungelesene und klickbare Character sind NEU
    @Override
    public int getItemViewType(int position) {
        CharacterInfo character = characterList.get(position);
        int viewType;
        // Read characters and unread non-clickable ones both end up NORMAL. For example, isRead
        // false with isClickable true gives ITEM_TYPE_NEW (0), while isRead true gives
        // ITEM_TYPE_NORMAL (1) whatever the clickability.
        viewType = ITEM_TYPE_NORMAL;
        if( ! character.isRead() ) {
            //noch nicht gelesen
            viewType = ITEM_TYPE_NORMAL;
            //NEU
            if( character.isClickable() )
                viewType = ITEM_TYPE_NEW;
        }
        return viewType;
    }



    //Klasse Normal Character
    public class CharacterViewHolder extends RecyclerView.ViewHolder {
        public ImageView img;
        public CharacterViewHolder(View view) {
            super(view);
            // The id must exist in character_list_row; otherwise img is null when onBindViewHolder
            // hands it to Glide.
            img = view.findViewById(R.id.img_character);
        }
    }

    //Klasse NEU Character
    public class NewCharacterViewHolder extends RecyclerView.ViewHolder {
        public ImageView img;
        public NewCharacterViewHolder(View view) {
            super(view);
            // Uses the id from character_list_row_new, which differs from the normal row's id, so
            // each holder works only with its own layout.
            img = view.findViewById(R.id.img_character_new);
        }
    }
}
