/*
 * Shows a brightness prompt. Each constructor calls super and then initView, which inflates the
 * bright-prompt layout into this ConstraintLayout and binds its icon and progress bar. Because of
 * this order, subclasses get both public fields filled as soon as construction returns. The class
 * is abstract, so only subclasses are ever created.
 */
package media.ake.base.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import media.ake.base.player.R;

/**
 * 亮度提示
 */
public abstract class PlayerBrightPrompt extends ConstraintLayout {

    public AppCompatImageView icon;

    public ProgressBar progressBar;

    /**
     * Must run after super, since inflating attaches children to this already-built view and the
     * lookups need them present. The icon and progressBar fields stay null until it returns, and
     * calling it again would add a second copy of the layout.
     */
    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_bright_prompt, this);
        icon = findViewById(R.id.icon);
        progressBar = findViewById(R.id.progress);
    }

    public PlayerBrightPrompt(@NonNull Context context) {
        super(context);
        initView();
    }

    public PlayerBrightPrompt(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PlayerBrightPrompt(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

}
