/*
 * Validates an EMF model on a worker thread and reports the outcome as workspace markers and
 * dialogs. run gives 90 of its 100 progress units to ModelValidator. Unless the user cancelled, it
 * then hands the diagnostic to handleDiagnostic. handleDiagnostic first clears old validation
 * markers on the file. An OK result shows an information dialog; any other severity turns each
 * child diagnostic into markers and shows an error dialog. Both dialogs are posted to the display
 * thread, because the job never runs on it.
 */
package org.belvafen.validation.ui.internal.actions;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EValidator;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.belvafen.validation.core.MarkerUtil;
import org.belvafen.validation.core.ModelValidator;
import org.belvafen.validation.ui.internal.ValidationUIPlugin;

/**
 * This class is a job to launch the EMF model validation process
 *
 */
public class ValidateJob extends Job
{
    private EObject model;

    private IFile file;

    /**
     * Constructor
     * 
     * @param f the IFile containing the model
     * @param eObject the model EObject
     */
    public ValidateJob(IFile f, EObject eObject)
    {
        super("Model Validation"); //$NON-NLS-1$
        model = eObject;
        file = f;
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
     */
    protected IStatus run(IProgressMonitor monitor)
    {
        monitor.beginTask("Model validation", 100); //$NON-NLS-1$
        // The remaining 10 units are never reported separately; done() closes the task regardless.
        Diagnostic diagnostic = validate(new SubProgressMonitor(monitor, 90));

        // After cancellation, reporting is skipped entirely, so markers from the previous run stay
        // on the file.
        if (!monitor.isCanceled())
        {
            monitor.setTaskName("Markers creation"); //$NON-NLS-1$
            handleDiagnostic(diagnostic);
        }

        monitor.done();
        // The status is OK even for an invalid model or a cancelled run, since results travel
        // through markers and dialogs instead.
        return Status.OK_STATUS;
    }

    private Diagnostic validate(IProgressMonitor monitor)
    {
        ModelValidator validator = new ModelValidator();
        return validator.validate(model, monitor);
    }

    private void handleDiagnostic(final Diagnostic diagnostic)
    {

        if (file != null)
        {
            try
            {
                // Removes markers of EValidator.MARKER and its subtypes on this file only, not its
                // children, so a rerun does not duplicate markers. A failure is logged and
                // reporting still continues.
                file.deleteMarkers(EValidator.MARKER, true, IResource.DEPTH_ZERO);
            }
            catch (CoreException exception)
            {
                ValidationUIPlugin.log(exception);
            }
        }

        // Only OK counts as valid; a diagnostic whose worst issue is a warning or info still takes
        // the error path.
        if (diagnostic.getSeverity() == Diagnostic.OK)
        {
            // asyncExec queues the dialog on the UI thread and returns at once, so the job
            // finishes without waiting for the user.
            Display.getDefault().asyncExec(new Runnable()
            {
                public void run()
                {

                    MessageDialog
                            .openInformation(
                                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                                    "Validation successfull", //$NON-NLS-1$
                                    "The model is valid."); //$NON-NLS-1$

                }
            });
        }
        else
        {
            if (file != null)
            {
                // Only the direct children are turned into markers; the root diagnostic is a
                // summary and gets no marker of its own.
                Iterator i = diagnostic.getChildren().iterator();
                while (i.hasNext())
                {
                    Diagnostic childDiagnostic = (Diagnostic) i.next();
                    createMarkers(file, childDiagnostic);
                }
            }
            // The error dialog appears even when there is no file, in which case no markers were
            // created.
            Display.getDefault().asyncExec(new Runnable()
            {
                public void run()
                {

                    // toIStatus converts the diagnostic tree into a status, so the dialog can list
                    // the nested issues as details.
                    ErrorDialog.openError(
                            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                            "Validation errors", //$NON-NLS-1$
                            "The model is not valid.", //$NON-NLS-1$
                            BasicDiagnostic.toIStatus(diagnostic));

                }
            });
        }

    }

    /**
     * Create Eclipse markers for the diagnostic
     * 
     * @param f The file where to create the associated markers
     * @param diagnostic The diagnostic with the different issues
     */
    protected void createMarkers(final IFile f, final Diagnostic diagnostic)
    {
        // Subclasses can override this hook to change how markers are created; by default
        // MarkerUtil does the work.
        MarkerUtil.createMarkers(f, diagnostic);
    }
}
