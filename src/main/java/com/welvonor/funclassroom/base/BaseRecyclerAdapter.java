/*
 * Base adapter for paged lists. Subclasses bind rows and fetch pages through loadData, and the
 * adapter appends each page to datas. loadDataFirstTime requests offset 0, which replaces the list
 * once the page arrives. Binding the last row while more pages are expected requests the next
 * offset, which equals the current size. A loading flag drops requests while one is running, and
 * OnDataLoadFinish receives the size after every success or failure.
 */
package com.welvonor.funclassroom.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvonor.funclassroom.net.base.CError;
import com.welvonor.funclassroom.net.base.ITaskFinishListener;

import java.util.List;

/**
 * 分页加载的列表 Adapter 基类：首次加载（或下拉刷新）从 0 开始，显示到最后一项时加载下一页
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {
    /**
     * The page size is passed to loadData and is also the threshold for deciding whether another
     * page exists.
     */
    public static final int PAGE_ROWS = 10;
    protected String TAG = "BaseRecyclerAdapter";
    protected List<T> datas;
    protected Context context;
    protected int defaultRadius = 5;
    private final int itemLayoutRes;
    /**
     * loading is true from the request until either callback runs, and load is dropped while it is
     * true.
     */
    private boolean loading;
    private boolean hasMore = true;
    private OnItemClickListener<T> onItemClickListener;
    private OnDataLoadFinish onDataLoadFinish;
    private OnViewClickListener onViewClickListener;

    public BaseRecyclerAdapter(Context context, List<T> datas, int itemLayoutRes) {
        this.context = context;
        this.datas = datas;
        this.itemLayoutRes = itemLayoutRes;
    }

    protected abstract void bindViewHolder(int position, RecyclerViewHolder holder);

    protected abstract void loadData(int start, int rows, ITaskFinishListener l);

    public void loadDataFirstTime() {
        load(0);
    }

    private void load(final int start) {
        // Binding the last row again, or a refresh during a page load, is ignored here rather than
        // starting a second request.
        if (loading) {
            return;
        }
        loading = true;
        loadData(start, PAGE_ROWS, new ITaskFinishListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(String taskName, Object object) {
                loading = false;
                // Offset 0 means a first load or a refresh, so old rows are cleared only when the
                // new page has arrived.
                if (start == 0) {
                    datas.clear();
                }
                List<T> page = object instanceof List ? (List<T>) object : null;
                // A page shorter than PAGE_ROWS ends paging. A page of 10 keeps hasMore true,
                // while a page of 7 or a result that is not a list sets it false.
                hasMore = page != null && page.size() >= PAGE_ROWS;
                if (page != null) {
                    datas.addAll(page);
                }
                notifyDataSetChanged();
                if (onDataLoadFinish != null) {
                    onDataLoadFinish.loadDataFinished(datas.size());
                }
            }

            @Override
            public void onFail(String taskName, CError error) {
                // A failure leaves datas and hasMore unchanged, so a later bind of the last row
                // retries the same offset.
                loading = false;
                if (onDataLoadFinish != null) {
                    onDataLoadFinish.loadDataFinished(datas.size());
                }
            }
        });
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(itemLayoutRes, parent, false);
        // Every child fetched with clickable true shares this one listener, which reports the
        // clicked view and its tag.
        return new RecyclerViewHolder(itemView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onViewClickListener != null) {
                    onViewClickListener.onViewClick(view, view.getTag());
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
        bindViewHolder(position, holder);
        // A new listener is set on each bind and captures this bind's position; it reads the item
        // from datas when clicked.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, datas.get(position));
                }
            }
        });
        // With 20 rows loaded, binding position 19 requests rows from offset 20.
        if (position == datas.size() - 1 && hasMore) {
            load(datas.size());
        }
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnDataLoadFinish(OnDataLoadFinish onDataLoadFinish) {
        this.onDataLoadFinish = onDataLoadFinish;
    }

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, T data);
    }

    public interface OnDataLoadFinish {
        void loadDataFinished(int datasLength);
    }

    public interface OnViewClickListener {
        void onViewClick(View view, Object data);
    }
}
