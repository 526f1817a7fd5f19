/*
 * Keeps a rich text editor in step with the proceguide field of a quit procedure record. The
 * editor is filled from the field after binding, and its text is copied back into the field before
 * save or submit so that the stored value reflects the edits. The editor is editable only while
 * status is A. The view refreshes after a successful submit or unsubmit, so the changed status
 * shows on the form.
 */
package kd.hr.hpbs.formplugin.web.quit;

import java.util.EventObject;

import kd.bos.form.control.RichTextEditor;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class QuitProcedureBasicDataPlugin extends HRDataBaseEdit {
	private static final String FIELD_PROCEGUIDE = "proceguide";
	private static final String RICHTEXTEDITORAP = "richtexteditorap";
	private static final String OP_SUBMIT = "submit";
	private static final String OP_UNSUBMIT = "unsubmit";
	private static final String OP_SAVE = "save";
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		String proceGuide = (String)this.getModel().getValue(FIELD_PROCEGUIDE);
		RichTextEditor edit = this.getView().getControl(RICHTEXTEDITORAP);
		edit.setText(proceGuide);
		String status = (String)this.getModel().getValue("status");
		
		// Any status value other than A disables the editor.
		if(status.equals("A")) {
			this.getView().setEnable(true, new String[] {RICHTEXTEDITORAP});
		}else {
			this.getView().setEnable(false, new String[] {RICHTEXTEDITORAP});
		}
	}
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate operate = (FormOperate) args.getSource();
		String operateKey = operate.getOperateKey();
		// The copy runs before the operation so that the saved data includes the editor text;
		// other operations skip it.
		if(operateKey.equals(OP_SAVE)|| operateKey.equals(OP_SUBMIT)) {
			RichTextEditor edit = this.getView().getControl(RICHTEXTEDITORAP);
			String guide = edit.getText();
			this.getModel().setValue(FIELD_PROCEGUIDE, guide);
		}
	}
	
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
 		String operateKey = afterDoOperationEventArgs.getOperateKey();
 		// With no result there is nothing to check, so the view is left as it is.
 		if(afterDoOperationEventArgs.getOperationResult()==null) return;
 		boolean success = afterDoOperationEventArgs.getOperationResult().isSuccess();
 		if(success && (operateKey.equals(OP_SUBMIT) || operateKey.equals(OP_UNSUBMIT))){
 			this.getView().updateView();
 		}
    }
}
