/* Stand-in for the platform's form plug-in base (not the real one): a plug-in attached to a page; it reaches
 * the page through getView/getModel. The event methods are hooks that do nothing unless overridden. */
package kd.bos.form.plugin;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;

public abstract class AbstractFormPlugin implements IFormPlugin {
    private IFormView view;

    /** Attaches the plug-in to its page (done by the host when the page is created). */
    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        if (view == null) {
            throw new IllegalStateException(getClass().getName() + " is not attached to a page");
        }
        return view.getModel();
    }

    public void afterDoOperation(AfterDoOperationEventArgs args) {
    }
}
