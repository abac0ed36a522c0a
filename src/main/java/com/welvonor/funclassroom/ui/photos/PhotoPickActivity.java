/*
 * Grid screen that lists every image path in the external media store, newest first, and gathers
 * taps into a selection. Once the selection reaches the requested maximum, it returns the paths
 * with RESULT_OK and closes. The launch extras set by PickConfig choose that maximum (default 1),
 * the column count (default 3) and an optional title-bar background resource. Tapping a picked
 * image again removes it, so the selection never holds the same path twice.
 */
package com.welvonor.funclassroom.ui.photos;

import android.app.Activity;
import android.database.Cursor;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.tools.loadImageView.ImageLoadHelper;

import java.util.ArrayList;

/**
 * 选图界面：以网格列出手机里的图片，选满 maxPickSize 张后返回路径列表
 */
public class PhotoPickActivity extends Activity {
    /**
     * Picked paths in tap order. This list is sent back as the result, so the caller sees them in
     * the order the user picked them.
     */
    private final ArrayList<String> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_pick);
        // With the default of 1, the first tap finishes the screen with a one-item list.
        final int maxPickSize = getIntent().getIntExtra(PickConfig.EXTRA_MAX_PICK_SIZE, 1);
        int toolbarColor = getIntent().getIntExtra(PickConfig.EXTRA_TOOLBAR_COLOR, 0);
        // 0 means no colour was passed. The value is applied as a resource id through
        // setBackgroundResource, not as an ARGB colour.
        if (toolbarColor != 0) {
            findViewById(R.id.rl_titalbar).setBackgroundResource(toolbarColor);
        }
        final ArrayList<String> paths = queryImages();
        GridView grid = (GridView) findViewById(R.id.grid_photos);
        grid.setNumColumns(getIntent().getIntExtra(PickConfig.EXTRA_SPAN_COUNT, 3));
        grid.setAdapter(new ArrayAdapter<String>(this, 0, paths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = convertView == null ? (ImageView) getLayoutInflater().inflate(R.layout.item_photo_pick, parent, false) : (ImageView) convertView;
                ImageLoadHelper.getImageLoader().loadImageFile(PhotoPickActivity.this, imageView, paths.get(position), 200, 200);
                return imageView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = paths.get(position);
                // remove returns true when the path was already picked, so this toggles: a second
                // tap on the same image unselects it instead of adding it again.
                if (!selected.remove(path)) {
                    selected.add(path);
                }
                view.setAlpha(selected.contains(path) ? 0.5f : 1f);
                // This is checked after every tap, so with maxPickSize 3 the third distinct pick
                // returns at once.
                if (selected.size() >= maxPickSize) {
                    setResult(RESULT_OK, new Intent().putStringArrayListExtra(PickConfig.EXTRA_STRING_ARRAY_LIST, selected));
                    finish();
                }
            }
        });
    }

    private ArrayList<String> queryImages() {
        ArrayList<String> paths = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // query may return null; the grid is then simply empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        return paths;
    }
}
