/*
 * Provides a workbench action that validates a model in the background, enabled only while both a
 * file and a model are set. The constructor runs init for the id, label and icon, then the two
 * setters. Each setter recomputes enablement through refresh and calculateEnabled. run hands the
 * current pair to a new ValidateJob.
 */
package org.belvafen.validation.ui.actions;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.action.Action;
import org.belvafen.validation.ui.internal.ValidationUIPlugin;
import org.belvafen.validation.ui.internal.actions.ValidateJob;

/**
 * Action launching the validation of a model in a background job.
 */
public class ValidateAction extends Action
{

    /** Action ID value */
    public static final String ID = "org.belvafen.validation.action.validate"; //$NON-NLS-1$

    /** The icon path */
    private static final String ICON = "icons/validate.gif"; //$NON-NLS-1$

    private IFile file;

    private EObject model;

    public ValidateAction(IFile f, EObject eObject)
    {
        super();
        init();
        setFile(f);
        setModel(eObject);
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.action.Action#run()
     */
    public void run()
    {
        ValidateJob validation = new ValidateJob(file, model);
        // Marking the job as user-initiated lets the platform show its progress to the user
        // instead of running silently.
        validation.setUser(true);
        validation.schedule();
    }

    protected boolean calculateEnabled()
    {
        // A null file or a null model disables the action, so run is only reachable with both
        // present.
        if (file != null && model != null)
        {
            return true;
        }
        return false;
    }

    protected void init()
    {
        setId(ID);
        setText("Model validation"); //$NON-NLS-1$
        setImageDescriptor(ValidationUIPlugin.getImageDescriptor(ICON));

    }

    /**
     * Every setter calls refresh, so enablement always follows the latest file and model.
     */
    protected void setFile(IFile f)
    {
        file = f;
        refresh();
    }

    protected void setModel(EObject eObject)
    {
        model = eObject;
        refresh();
    }

    protected void refresh()
    {
        setEnabled(calculateEnabled());

    }

}
