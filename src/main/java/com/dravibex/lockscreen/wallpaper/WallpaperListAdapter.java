/*
 * Serves as the base adapter for an expandable list that lays out each group's wallpapers two per
 * row and slides and fades rows in when new positions first appear. getChild slices a group's list
 * into pairs. getChildView inflates or reuses a row with left and right slots, passes the pair to
 * the subclass's bindChildViews, hides the unused slot, and animates only positions past the last
 * animated one. Animators are tracked per row view, so a recycled row that moves to another
 * position has its old animation ended first. Group headers are blank views.
 */
package com.dravibex.lockscreen.wallpaper;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.dravibex.apps.patternlock.R;
import com.dravibex.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public abstract class WallpaperListAdapter extends BaseExpandableListAdapter {
    protected List<WallpaperGroup> groups;
    LayoutInflater inflater;
    Context context;
    /**
     * Maps a row view's hashCode to the position it was animated for and its running animator set.
     */
    private SparseArray<AnimatorEntry> animatedViews = new SparseArray<AnimatorEntry>();
    /**
     * Highest child position animated so far; only larger positions animate, so scrolling back
     * shows rows without animation.
     */
    private int lastAnimatedPosition = -1;
    private boolean animationEnabled = true;

    /**
     * The first list passed in is kept by reference, and later calls clear and refill that same
     * list, so the caller's first list changes too.
     */
    public void setGroups(List<WallpaperGroup> groups) {
        if (this.groups == null) {
            this.groups = groups;
        } else {
            this.groups.clear();
            this.groups.addAll(groups);
        }
        notifyDataSetChanged();
    }

    public WallpaperListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    // each child row holds up to two wallpapers
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        WallpaperGroup group = (WallpaperGroup) getGroup(groupPosition);
        if (group == null || group.items == null || group.items.isEmpty()) {
            return null;
        }
        // Child n covers items 2n and 2n+1; for example, 5 items and child 2 give subList(4, 5), a
        // single item.
        int startIndex = childPosition * 2;
        int endIndex = startIndex + 2;
        if (endIndex > group.items.size()) {
            endIndex = group.items.size();
        }
        return group.items.subList(startIndex, endIndex);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                             View contentView, ViewGroup parent) {
        boolean alreadyAnimated = false;
        List<WallpaperItem> entities = (List<WallpaperItem>) getChild(groupPosition, childPosition);
        ChildViewHolder holder = null;
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.wallpaper_list_item, parent, false);
            holder = new ChildViewHolder();
            holder.views = new ArrayList<View>();
            holder.views.add(contentView.findViewById(R.id.item_left));
            holder.views.add(contentView.findViewById(R.id.item_right));
            contentView.setTag(holder);
        } else {
            holder = (ChildViewHolder) contentView.getTag();
            // Only a recycled view can have an animator entry, so a freshly inflated row is never
            // treated as already animated.
            alreadyAnimated = isAlreadyAnimated(childPosition, contentView);
        }

        bindChildViews(holder, entities);
        updateItemVisibility(holder, entities);

        // A recycled view that still shows the same position keeps its running animation instead
        // of restarting it.
        if (!alreadyAnimated) {
            maybeAnimate(childPosition, contentView);
        }

        return contentView;
    }

    private boolean isAlreadyAnimated(int position, View view) {
        int viewHash = view.hashCode();
        AnimatorEntry entry = animatedViews.get(viewHash);
        boolean alreadyAnimated = false;
        if (entry != null) {
            // The view now shows another position, so its old animation is ended, letting alpha
            // and translation reach their end values, and the entry is dropped.
            if (entry.position != position) {
                entry.animator.end();
                animatedViews.remove(viewHash);
            } else {
                alreadyAnimated = true;
            }
        }

        return alreadyAnimated;
    }

    private void animateItem(int position, View view) {
        // Alpha drops to 0 at once so the row does not show fully visible during the start delay.
        resetAlpha(view);

        Animator[] animators = createAnimators(view);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setStartDelay(computeDelay(position));
        animatorSet.setDuration(getDuration());
        animatorSet.start();
        // put replaces any entry under the same hash, so each view keeps at most one tracked
        // animator.
        animatedViews.put(view.hashCode(), new AnimatorEntry(position, animatorSet));
    }

    private long computeDelay(int position) {
        long staggerDelay = getStaggerDelay();
        // Positions 0 and 1 wait (lastAnimatedPosition + 1) stagger steps plus the initial delay,
        // and later positions wait one stagger step. For example, position 0 on first layout waits
        // (-1 + 1) * 130 + 300 = 300 ms, position 1 after 0 waits 1 * 130 + 300 = 430 ms, and
        // position 5 waits 130 ms.
        long delay = position > 1 ? staggerDelay
                : (lastAnimatedPosition + 1) * staggerDelay + getInitialDelay();
        return Math.max(0, delay);
    }

    protected long getInitialDelay() {
        return 300;
    }

    protected long getStaggerDelay() {
        return 130;
    }

    protected long getDuration() {
        return 300;
    }

    protected Animator[] createAnimators(View view) {
        float delta = context.getResources()
                .getDimension(R.dimen.listview_animation_translation_y);
        // The row slides up from the dimension offset to its resting place while fading from 0 to
        // full alpha.
        Animator animatorY = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, delta, 0f);
        Animator animatorAlpha = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        return new Animator[]{animatorY, animatorAlpha};
    }

    private void maybeAnimate(int position, View view) {
        if (position > lastAnimatedPosition && this.animationEnabled) {
            animateItem(position, view);
            this.lastAnimatedPosition = position;
        }
    }

    private void resetAlpha(View view) {
        final Animator animatorAlpha = ObjectAnimator.ofFloat(view, View.ALPHA, 0f);
        animatorAlpha.setDuration(0);
        animatorAlpha.start();
    }

    /**
     * Subclasses fill the slot views from entities, which holds two items, or one for an odd last
     * row.
     */
    protected abstract void bindChildViews(ChildViewHolder holder, List<WallpaperItem> entities);

    protected void openPreview(WallpaperItem wallpaper) {
        Intent intent = new Intent(context, WallpaperPreviewActivity.class);
        // The item is put as a Parcelable under the key the preview activity reads back.
        intent.putExtra("EXTRA_WALLPAPER", wallpaper);
        this.context.startActivity(intent);
    }

    private void updateItemVisibility(ChildViewHolder holder, List<WallpaperItem> entities) {
        for (int i = 0; i < holder.views.size(); i++) {
            View boxView = holder.views.get(i);
            if (boxView != null) {
                // INVISIBLE rather than GONE, so the empty slot still keeps its space in the row
                // layout.
                if (i >= entities.size()) {
                    boxView.setVisibility(View.INVISIBLE);
                } else {
                    boxView.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        WallpaperGroup group = (WallpaperGroup) getGroup(groupPosition);
        // Row count is size / 2 rounded up: 5 items give (5 - 1) / 2 + 1 = 3 rows, and 4 items
        // give 2.
        return group == null || group.items == null || group.items.isEmpty() ? 0
                : (group.items.size() - 1) / 2 + 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Positions at or past the end give null rather than throwing.
        return groups == null || groups.size() <= groupPosition ? null : groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        int result = 0;
        if (groups != null && !groups.isEmpty()) {
            AppLog.log("this.mGroups.size() " + groups.size());
            result = groups.size();
        }
        return result;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // Group headers are blank views with no content.
        return convertView == null ? new View(context) : convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are the positions themselves, as returned by getGroupId and getChildId.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    class ChildViewHolder {
        public List<View> views;

    }

    public class AnimatorEntry {
        public int position;
        public Animator animator;

        public AnimatorEntry(int position, Animator animator) {
            this.position = position;
            this.animator = animator;
        }
    }

}
