/*
 * Dialog button listener bound to a CompanyList; its onClick body is empty, so a button press runs
 * no code here.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;

final class CompanyListDialogListener implements DialogInterface.OnClickListener {
	final CompanyList companyList;
	CompanyListDialogListener(CompanyList c){
		companyList=c;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
