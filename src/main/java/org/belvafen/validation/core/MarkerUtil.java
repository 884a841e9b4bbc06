package org.belvafen.validation.core;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EValidator;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.belvafen.validation.ui.internal.ValidationUIPlugin;

/**
 * Puts the problems of a diagnostic on a file as markers.
 */
public final class MarkerUtil
{
    /**
     * Creates a problem marker on the file for the diagnostic and for each of its children.
     * 
     * @param file the file of the model
     * @param diagnostic the diagnostic of one problem
     */
    public static void createMarkers(IFile file, Diagnostic diagnostic)
    {
        try
        {
            IMarker marker = file.createMarker(EValidator.MARKER);
            marker.setAttribute(IMarker.MESSAGE, diagnostic.getMessage());
            int severity = diagnostic.getSeverity();
            marker.setAttribute(IMarker.SEVERITY, severity == Diagnostic.ERROR ? IMarker.SEVERITY_ERROR
                    : severity == Diagnostic.WARNING ? IMarker.SEVERITY_WARNING : IMarker.SEVERITY_INFO);
            List data = diagnostic.getData();
            if (!data.isEmpty() && data.get(0) instanceof EObject)
            {
                marker.setAttribute(EValidator.URI_ATTRIBUTE,
                        EcoreUtil.getURI((EObject) data.get(0)).toString());
            }
        }
        catch (CoreException exception)
        {
            ValidationUIPlugin.log(exception);
        }
        Iterator i = diagnostic.getChildren().iterator();
        while (i.hasNext())
        {
            createMarkers(file, (Diagnostic) i.next());
        }
    }
}
