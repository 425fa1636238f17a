/*
 * Shows Story entries as image-and-title rows, with a separate layout for locked stories.
 * getItemViewType maps getIsLock 0 to the locked type and any other value to the normal type, and
 * onCreateViewHolder inflates the layout for that type. onBindViewHolder switches on the same
 * value to cast to the matching holder and fill its image and text.
 */
package com.norveria.android.olumokyanusu.c;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveria.android.olumokyanusu.R;
import com.norveria.android.olumokyanusu.a.Story;

import java.util.List;

//Geschichte Adapter
public class StoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private static final int ITEM_TYPE_LOCK = 0;
    private static final int ITEM_TYPE_NORMAL = 1;

    private List<Story> storyList;

    public StoryAdapter(List<Story> storyList) {
        this.storyList = storyList;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null only for a type that getItemViewType never returns.
        RecyclerView.ViewHolder viewHolder = null;
        View v;
        switch (viewType) {
            case ITEM_TYPE_NORMAL:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.story_list_row, parent, false);
                viewHolder = new StoryViewHolder(v);
                break;
            case ITEM_TYPE_LOCK:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.story_list_lock_row, parent, false);
                viewHolder = new LockedStoryViewHolder(v);
                break;
        }
        return viewHolder;
    }

    //Stories Image und title
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Story story = storyList.get(position);

        // The cases must agree with getItemViewType: 1 uses the normal holder and 0 the locked
        // one. A value such as 2 gets a normal row from getItemViewType but matches no case here.
        // That row keeps the image and title it showed before being recycled, or the layout's own
        // content if it is new.
        switch (story.getIsLock()) {
            case 1:
                ((StoryViewHolder)viewHolder).story_img.setImageResource(story.getImage());
                ((StoryViewHolder)viewHolder).story_txt.setText(story.getTitle());
                break;
            case 0:
                ((LockedStoryViewHolder)viewHolder).story_img.setImageResource(story.getImage());
                ((LockedStoryViewHolder)viewHolder).story_txt.setText(story.getTitle());
                break;
        }

    }

    @Override
    public int getItemCount() {
        return storyList.size();
    }

    //Status 0 ist gesperrt, alle anderen normal
    @Override
    public int getItemViewType(int position) {
        Story story = storyList.get(position);
        // For example, getIsLock 0 gives ITEM_TYPE_LOCK (0), while both 1 and 2 give
        // ITEM_TYPE_NORMAL (1).
        return story.getIsLock() == 0 ? ITEM_TYPE_LOCK : ITEM_TYPE_NORMAL;
    }

    //normale
    public class StoryViewHolder extends RecyclerView.ViewHolder {
        ImageView story_img;
        TextView story_txt;

        public StoryViewHolder(View view) {
            super(view);
            // story_img receives a drawable resource id from Story.getImage through
            // setImageResource, not a loaded bitmap.
            story_img = view.findViewById(R.id.img_recycle);
            story_txt = view.findViewById(R.id.story_txt);
        }
    }
    //gesperrte
    public class LockedStoryViewHolder extends RecyclerView.ViewHolder {
        ImageView story_img;
        TextView story_txt;

        public LockedStoryViewHolder(View view) {
            super(view);
            // These ids differ from the normal row's ids, so this holder must be built from
            // story_list_lock_row.
            story_img = view.findViewById(R.id.img_recycle_lock);
            story_txt = view.findViewById(R.id.story_txt_lock);
        }
    }
}
