// Stand-in for recyclerview-animators 3.x's AnimateViewHolder, which no registry serves for androidx in this form:
// a ViewHolder with the add/remove animation hooks its item animators call.
package jp.wasabeef.recyclerview.animators.holder;

import android.view.View;

import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.RecyclerView;

public abstract class AnimateViewHolder extends RecyclerView.ViewHolder {

    public AnimateViewHolder(View itemView) {
        super(itemView);
    }

    public void preAnimateAddImpl() {
    }

    public abstract void animateAddImpl(ViewPropertyAnimatorListener listener);

    public abstract void animateRemoveImpl(ViewPropertyAnimatorListener listener);
}
