package org.belvafen.validation.core;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.DiagnosticChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.Diagnostician;

/**
 * Validates a model with the EValidators registered for its packages.
 */
public class ModelValidator
{

    /**
     * Validates the model and all its contents until the monitor is cancelled.
     * 
     * @param model the model's root object
     * @param monitor the progress monitor, worked once per object
     * @return the diagnostic, with one child per problem found
     */
    public Diagnostic validate(EObject model, final IProgressMonitor monitor)
    {
        int count = 1;
        for (Iterator i = model.eAllContents(); i.hasNext(); i.next())
        {
            count++;
        }
        monitor.beginTask("", count); //$NON-NLS-1$
        Diagnostician diagnostician = new Diagnostician()
        {
            public boolean validate(EClass eClass, EObject eObject, DiagnosticChain diagnostics,
                    Map context)
            {
                monitor.worked(1);
                return monitor.isCanceled() || super.validate(eClass, eObject, diagnostics, context);
            }
        };
        Diagnostic diagnostic = diagnostician.validate(model);
        monitor.done();
        return diagnostic;
    }
}
