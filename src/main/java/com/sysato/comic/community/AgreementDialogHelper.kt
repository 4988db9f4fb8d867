/*
 * Implements the agreement host by reading agreement state from CommunityInputHelper and showing a
 * ConfirmDialog2 under a fixed tag. The confirm action removes the dialog and opens the agreement
 * page through CommunityRouter, while the dismiss action only removes it. Both find the dialog
 * again by that tag, so showing and removing must keep using the same string.
 */
package com.sysato.comic.community

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentManager
import app.comic.util2.AgreementHost
import app.community.CommunityRouter
import app.dialog4.ConfirmDialog2

class AgreementDialogHelper : AgreementHost {
    private inner class ConfirmAction(private val context: Context, private val fm: FragmentManager) : (View) -> Unit {
        override fun invoke(v: View) {
            dismissDialog(fm)
            CommunityRouter.openAgreement(context)
        }
    }

    private inner class DismissAction(private val fm: FragmentManager) : (View) -> Unit {
        override fun invoke(v: View) {
            dismissDialog(fm)
        }
    }

    override fun hasAgreeMangaAgreement(): Boolean = CommunityInputHelper.hasAgreed()

    override fun showAgreementDialog(context: Context, fm: FragmentManager) {
        ConfirmDialog2(ConfirmAction(context, fm), DismissAction(fm)).show(fm, "community_agreements_dialog_tag")
    }

    /**
     * Does nothing, and commits no transaction, when no fragment carries the tag.
     */
    private fun dismissDialog(manager: FragmentManager) {
        val transaction = manager.beginTransaction()
        val lastDialog = manager.findFragmentByTag("community_agreements_dialog_tag")
        if (lastDialog != null) {
            transaction.remove(lastDialog)
            transaction.commit()
        }
    }
}
