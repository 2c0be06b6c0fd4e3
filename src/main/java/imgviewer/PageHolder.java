package imgviewer;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.veltazo.widget.ImagePhotoView;

/**
 * View holder of one page in the continuous-scroll reader (PageRecyclerAdapter): the page row
 * and its image.
 */
public class PageHolder extends RecyclerView.ViewHolder {
    public final LinearLayout pageRoot;
    public final ImagePhotoView imageView;

    public PageHolder(LinearLayout pageRoot, ImagePhotoView imageView) {
        super(pageRoot);
        this.pageRoot = pageRoot;
        this.imageView = imageView;
    }
}
