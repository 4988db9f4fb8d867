/*
 * Shows three selectable text views that act as a single-choice language picker and passes the
 * chosen language code to a LanguageChangeListener. thirdText stands for code 2, secondText for 1
 * and firstText for 3, both when reading the saved value and when reporting a click.
 */
package com.sysato.comic.layouts.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.dialog4.LanguageChangeListener
import app.font.LanguageUtils
import app.mine.binding.MineStatsBinding

class SettingLanguageDialogView : FrameLayout, View.OnClickListener {

    private val binding: MineStatsBinding

    /**
     * Until setChangeLanguageListener is called, clicks only move the selection.
     */
    private var changeLanguageListener: LanguageChangeListener? = null

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {

        binding = MineStatsBinding.inflate(
            LayoutInflater.from(context), this, true
        )

        // A saved value other than 1, 2 or 3 leaves no item selected.
        val language: Int = LanguageUtils.getSavedLanguage(context)
        binding.thirdText.isSelected = language == 2

        binding.secondText.isSelected = language == 1

        binding.firstText.isSelected = language == 3

        binding.thirdText.setOnClickListener(this)
        binding.secondText.setOnClickListener(this)
        binding.firstText.setOnClickListener(this)
    }

    /**
     * The listener is called even when the tapped item is already selected. For example, with 1
     * saved, tapping thirdText selects it, clears the other two and reports 2.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            binding.thirdText.id -> {
                if (!binding.thirdText.isSelected) {
                    binding.thirdText.isSelected = true
                    binding.secondText.isSelected = false
                    binding.firstText.isSelected = false
                }
                changeLanguageListener?.onLanguageSelected(2)
            }
            binding.secondText.id -> {
                if (!binding.secondText.isSelected) {
                    binding.thirdText.isSelected = false
                    binding.secondText.isSelected = true
                    binding.firstText.isSelected = false
                }

                changeLanguageListener?.onLanguageSelected(1)
            }
            binding.firstText.id -> {
                if (!binding.firstText.isSelected) {
                    binding.thirdText.isSelected = false
                    binding.secondText.isSelected = false
                    binding.firstText.isSelected = true
                }
                changeLanguageListener?.onLanguageSelected(3)
            }
        }
    }

    fun setChangeLanguageListener(changeLanguageListener: LanguageChangeListener) {
        this.changeLanguageListener = changeLanguageListener
    }
}
