/*
 * Turns a flat list of media entries into a RecyclerView list grouped by day, newest day first,
 * with a header row placed before each day's entries. Two lists are kept side by side: items holds
 * the caller's entries, while displayItems holds the same entry objects plus generated headers in
 * display order. countsPerDay tracks how many media entries each header still covers. addItem and
 * removeItems patch all three incrementally, while the constructor and setItems rebuild
 * displayItems and the counts from scratch. Header rows are created and labelled here; all other
 * rows are created and bound by a subclass through createItemViewHolder and bindItem.
 */
package app.media;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.taba.cctvpro.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

// Base class to handle grouping logic
public abstract class GroupedMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's own list object: addItem and removeItems add to it and remove from it in place,
     * so those changes also show in the list that was passed in.
     */
    public List<MediaItem> items;
    /**
     * Media entries per day key. A missing key reads as 0, which addItem relies on when a day gets
     * its first entry and which removeItems treats as an error.
     */
    public SparseIntArray countsPerDay = new SparseIntArray();

    /**
     * Sorted copy of items with header rows inserted. Every position the RecyclerView asks about
     * indexes into this list, so it has to change together with the matching notify call.
     */
    public List<MediaItem> displayItems;

    public GroupedMediaAdapter(List<MediaItem> initialItems) {
        this.items = initialItems;
        this.displayItems = buildDisplayList(initialItems);
    }

    /**
     * Puts one media entry at the top of its day's group, not at its sorted time position. If a
     * header with the same day key exists, the entry goes just below it. Otherwise a new header
     * and the entry are placed at positions 0 and 1, whether or not that day is the newest one
     * shown.
     */
    public void addItem(MediaItem newItem) {
        // Headers are only created inside this class.
        if (newItem.getType() == MediaItem.TYPE_DAY_HEADER) {
            throw new RuntimeException("外部不应该会调用添加时间头item，检查错误");
        }
        items.add(newItem);
        for (int i = 0; i < displayItems.size(); i++) {
            if (displayItems.get(i).getType() == MediaItem.TYPE_DAY_HEADER && displayItems.get(i).getDayKey() == newItem.getDayKey()) {
                displayItems.add(i + 1, newItem);
                countsPerDay.put(newItem.getDayKey(), countsPerDay.get(newItem.getDayKey()) + 1);
                notifyItemInserted(i + 1);
                return;
            }
        }
        // The header copies the entry's date, which onBindViewHolder later turns into the header's
        // label.
        MediaItem headItem = new MediaItem();
        headItem.setType(MediaItem.TYPE_DAY_HEADER);
        headItem.setDate(newItem.getDate());
        displayItems.add(0, headItem);
        displayItems.add(1, newItem);
        // For a day not seen before, get returns 0, so the count becomes 1.
        countsPerDay.put(newItem.getDayKey(), countsPerDay.get(newItem.getDayKey()) + 1);
        // Two rows went in at the very top, so one range notification covers both.
        notifyItemRangeInserted(0, 2);
    }

    /**
     * Removes each given entry from both lists and decrements its day's count. When a count drops
     * to 0, that day's header is collected and all collected headers are removed together after
     * the loop. For example, removing the only two entries of a day takes its count from 2 to 1 to
     * 0, and the header goes on the second removal.
     */
    public void removeItems(List<MediaItem> removeItems) {
        List<MediaItem> removeList = new ArrayList<>();
        for (int i = 0; i < removeItems.size(); i++) {
            MediaItem removeItem = removeItems.get(i);
            if (removeItem.getType() == MediaItem.TYPE_DAY_HEADER) {
                // A header in the list aborts the whole call with an exception. Entries before it
                // have already been removed from both lists by then.
                throw new RuntimeException("i = " + i + ";该位置是时间头，不会由外部调用删除，检查代码");
            }
            items.remove(removeItem);
            displayItems.remove(removeItem);
            // A count of 0 means the entry's day is not known to this adapter, for example an
            // entry removed twice, and that case throws as well.
            int count = countsPerDay.get(removeItem.getDayKey());
            if (count > 0) {
                count--;
                countsPerDay.put(removeItem.getDayKey(), count);
                if (count == 0) {
                    for (int j = 0; j < displayItems.size(); j++) {
                        if (displayItems.get(j).getType() == MediaItem.TYPE_DAY_HEADER && displayItems.get(j).getDayKey() == removeItem.getDayKey()) {
                            removeList.add(displayItems.get(j));
                            break;
                        }
                    }

                }
            } else {
                throw new RuntimeException(removeItem.toString() + ",该天内的文件数count = " + count + ";正常情况下不可能<=0的，检查代码错误");
            }
        }
        displayItems.removeAll(removeList);
        // Rows at scattered positions may have gone, so the whole list is refreshed instead of
        // sending per-row notifications.
        notifyDataSetChanged();
    }

    public List<MediaItem> getItems() {
        return items;
    }

    /**
     * Replaces the source list, rebuilds the display list and the counts from it, then redraws
     * every row.
     */
    public void setItems(List<MediaItem> newItems) {
        this.items = newItems;
        this.displayItems = buildDisplayList(newItems);
        notifyDataSetChanged();
    }

    /**
     * Expects at least six ints in the order year, month, day, hour, minute, second, and joins
     * them without padding. For example, a month of 3, day 7, hour 9, minute 5 and second 0 give
     * "-3-7 9:5:0" after the year, which the default lenient parser still reads. If parsing fails,
     * the stack trace is printed and the current time is returned instead.
     */
    public long toTimeMillis(int[] date) {/*年月日时分秒*/
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date1 = new Date();
        try {
            date1 = simpleDateFormat.parse(date[0] + "-" + date[1] + "-" + date[2] + " " + date[3] + ":" + date[4] + ":" + date[5]);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date1.getTime();
    }

    /**
     * Copies the list, sorts it, inserts headers and recounts per day. Every call clears and
     * refills countsPerDay as a side effect, whichever list it is given.
     */
    public List<MediaItem> buildDisplayList(List<MediaItem> Items) {
        List<MediaItem> result = new ArrayList<>(Items);
        // Orders by day key descending, then by time key descending, so newer days come first and,
        // within a day, newer entries come first. Ties keep their relative order because
        // Collections.sort is stable.
        Collections.sort(result, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem MediaItem1, MediaItem MediaItem2) {
                if (MediaItem1 == MediaItem2) return 0;
                int timeKey1 = MediaItem1.getTimeKey();
                int timeKey2 = MediaItem2.getTimeKey();
                int dayKey1 = MediaItem1.getDayKey();
                int dayKey2 = MediaItem2.getDayKey();
                if (dayKey1 > dayKey2) return -1;
                if (dayKey1 < dayKey2) return 1;
                if (timeKey1 > timeKey2) return -1;
                if (timeKey1 < timeKey2) return 1;
                return 0;
            }
        });
        // Starting from -1 gives the first media entry a header, unless its day key is itself -1.
        int lastDay = -1;
        for (int i = 0; i < result.size(); i++) {
            // Headers already present in the input get no header of their own.
            if (result.get(i).getType() != MediaItem.TYPE_DAY_HEADER) {
                int day = result.get(i).getDayKey();
                if (day != lastDay) {
                    MediaItem headItem = new MediaItem();
                    headItem.setType(MediaItem.TYPE_DAY_HEADER);
                    headItem.setDate(result.get(i).getDate());
                    // Inserting at i pushes the current entry to i+1. The loop reaches that entry
                    // on the next pass, now with day equal to lastDay, so no second header is
                    // added. For example, days 5, 5, 3 yield header 5, a, b, header 3, c.
                    result.add(i, headItem);
                }
                lastDay = day;
            }
        }
        // The counts are rebuilt from scratch because the earlier numbers described the previous
        // list.
        countsPerDay.clear();
        for (int i = 0; i < result.size(); i++) {
            // Only media entries are counted. Headers never are.
            if (result.get(i).getType() == MediaItem.TYPE_MEDIA) {
                int count = countsPerDay.get(result.get(i).getDayKey());
                countsPerDay.put(result.get(i).getDayKey(), count + 1);
            }
        }
        return result;
    }

    @Override
    public int getItemCount() {
        // Header rows count as rows here too.
        return displayItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's own type doubles as the view type, so headers and media rows get separate
        // holders and separate recycling pools.
        return displayItems.get(position).getType();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a grid needs span sizes, and other layout managers are left unchanged. The lookup
        // is set on attach, so the grid has to be on the RecyclerView by then for headers to span
        // the full row.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            final int spanCount = gridLayoutManager.getSpanCount();
            // A header takes all spanCount columns, so each day starts on a new row, and a media
            // row takes one column. spanCount is read once here, so a later change to the grid's
            // span count is not picked up.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (GroupedMediaAdapter.this.getItemViewType(position) == MediaItem.TYPE_DAY_HEADER) {
                        return spanCount; // Header 占满整行
                    } else {
                        return 1; // 文件占一列
                    }
                }
            });
        }
    }

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Headers use a layout inflated here; every other view type is handed to the subclass.
        if (viewType == MediaItem.TYPE_DAY_HEADER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_recycler_view_head, parent, false);
            return new HeaderViewHolder(view);
        } else {
            return createItemViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == MediaItem.TYPE_DAY_HEADER) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            int[] date = displayItems.get(position).getDate();
            // The header's date is turned into millis so it can be compared with the current
            // calendar day.
            long timeMillis = toTimeMillis(date);
            // The checks go from most to least specific: today, then yesterday, then month/day
            // within the current year, and otherwise year/month/day. Numbers are not padded, so
            // month 3 day 7 shows as 3/7.
            if (isToday(timeMillis)) {
                headerHolder.headerText.setText(FunSDK.TS("today"));
            } else if (isYesterday(timeMillis)) {
                headerHolder.headerText.setText(FunSDK.TS("Yesterday"));
            } else if (isSameYear(timeMillis)) {
                headerHolder.headerText.setText(date[1] + "/" + date[2]);
            } else {
                headerHolder.headerText.setText(date[0] + "/" + date[1] + "/" + date[2]);
            }
        } else {
            // Non-header rows are left to the subclass, which indexes displayItems with the same
            // position.
            bindItem(holder, position);
        }
    }

    public abstract void bindItem(RecyclerView.ViewHolder holder, int position);

    // ViewHolder for day headers
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = itemView.findViewById(R.id.header_tv);
        }
    }

    /**
     * Compared with the year at call time, so a header keeps the label it was given until the row
     * is bound again.
     */
    public boolean isSameYear(Long ts) {
        Calendar today = Calendar.getInstance();
        Calendar thatDay = Calendar.getInstance();
        thatDay.setTimeInMillis(ts);
        return thatDay.get(Calendar.YEAR) == (today.get(Calendar.YEAR));
    }

    public boolean isToday(Long ts) {
        return isDaysAgo(ts, 0);
    }

    public boolean isYesterday(Long ts) {
        return isDaysAgo(ts, 1);
    }

    /** True if ts falls on the calendar day that lies the given number of days before today. */
    private static boolean isDaysAgo(long ts, int days) {
        // Calendar.add rolls the year back when needed. One day before the first day of a year
        // therefore lands on the last day of the previous year, and the year check below still
        // works.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -days);
        Calendar thatDay = Calendar.getInstance();
        thatDay.setTimeInMillis(ts);
        // Dates in a different calendar year never match.
        if (thatDay.get(Calendar.YEAR) != (day.get(Calendar.YEAR))) {
            return false;
        }
        // With the years equal, an equal day of the year means the same calendar day in the
        // default time zone.
        return day.get(Calendar.DAY_OF_YEAR) == thatDay.get(Calendar.DAY_OF_YEAR);
    }
}
