/*
 * Lets callers ask whether the manga agreement was accepted and show the agreement dialog.
 */
package app.comic.util2;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

public interface AgreementHost {
    boolean hasAgreeMangaAgreement();

    void showAgreementDialog(Context context, FragmentManager fragmentManager);
}
