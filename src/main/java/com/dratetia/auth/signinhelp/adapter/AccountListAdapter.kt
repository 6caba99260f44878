/*
 * Shows account entries in a RecyclerView, each row with a name, a last-accessed text and a reset
 * button. Each row is inflated from a generated binding and wrapped in the inner ViewHolder, then
 * filled on bind from the item at that position. Tapping reset passes the account to the abstract
 * onClick, which a subclass must supply, but only when the account's reset URL contains
 * "reset-pw/".
 */
package com.dratetia.auth.signinhelp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dratetia.auth.AuthenticationHelper
import com.dratetia.auth.createaccount.model.AccountInfos
import com.dratetia.etext.R
import com.dratetia.etext.databinding.AccountListItemBinding

abstract class AccountListAdapter(var accountList: List<AccountInfos>,var context: Context?) : RecyclerView.Adapter<AccountListAdapter.ViewHolder>(){

    /**
     * on create view holder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = AccountListItemBinding.inflate(inflater,parent,false)
        return ViewHolder(binding)
    }

    /**
     * get item count
     */
    override fun getItemCount(): Int {
        return accountList.size
    }

    /**
     * on bind view holder
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val accountInfos = accountList[position]
        // The listener captures this row's item, so a recycled holder gets a new listener for its
        // current account on each bind.
        holder.reset.setOnClickListener{

            // A tap on an account whose reset URL lacks the "reset-pw/" segment does nothing.
            if (accountInfos.resetUrl.contains("reset-pw/")){
                onClick(accountInfos)
            }
        }

        holder.accountName.text = accountInfos.userName
        // With a null context the safe calls yield null, so the last-accessed text is set to null.
        holder.lastAccessed.text = context?.resources?.getString(R.string.auth_last_accessed, accountInfos.lastLoginStatus)
        changeButtonBackToSignUI(holder.reset)
    }

    /**
     * Applies the alternate tint and text color only when dark mode is on; otherwise the button's
     * colors are left unchanged.
     */
    private fun changeButtonBackToSignUI(reset: Button) {
        if(AuthenticationHelper.isDarkModeEnable()){
            reset.backgroundTintList=ContextCompat.getColorStateList(reset.context,R.color.color_fffff)
            reset.setTextColor(ContextCompat.getColorStateList(reset.context,R.color.color_1c222e))
        }
    }

    protected abstract fun onClick(accountInfo: AccountInfos)

    inner class ViewHolder(binding: AccountListItemBinding): RecyclerView.ViewHolder( binding.root){
        var reset: Button = binding.resetAccountPassword
        var accountName: TextView = binding.accountName
        var lastAccessed: TextView = binding.lastAccessedDate

    }
}
