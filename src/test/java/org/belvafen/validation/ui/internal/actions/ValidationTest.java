/*
 * Checks model validation on .ecore files in a live workspace. Each test saves a fresh EClass to a
 * new file in project p and runs the validate action or job. It then checks the file's markers and
 * the result dialog. Dialogs are found and closed by title on the UI thread, polling until one
 * appears or the tries run out.
 */
package org.belvafen.validation.ui.internal.actions;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;

import org.belvafen.validation.core.ModelValidator;
import org.belvafen.validation.ui.actions.ValidateAction;
import org.eclipse.core.resources.*;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.*;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.Test;

/**
 * Validation of models in workspace files, in the running workbench.
 */
public class ValidationTest
{
    /**
     * Static so that each test, which runs on its own instance, still saves to a new file name:
     * 0.ecore, 1.ecore, and so on.
     */
    private static int count;

    /**
     * A fresh model per test instance; save puts it in a new resource, so tests can compare
     * markers with these same objects.
     */
    private EClass model = EcoreFactory.eINSTANCE.createEClass();

    private IFile save(int nameless) throws Exception
    {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("p"); //$NON-NLS-1$
        // The project outlives single tests, so it is created and opened only the first time.
        if (!project.exists())
        {
            project.create(null);
            project.open(null);
        }
        model.setName("A"); //$NON-NLS-1$
        // Each unnamed operation is one validation problem, so save(2) leads to two markers.
        for (int i = 0; i < nameless; i++)
        {
            model.getEOperations().add(EcoreFactory.eINSTANCE.createEOperation());
        }
        IFile file = project.getFile(count++ + ".ecore"); //$NON-NLS-1$
        URI uri = URI.createPlatformResourceURI(file.getFullPath().toString(), true);
        new ResourceSetImpl().createResource(uri).getContents().add(model);
        model.eResource().save(null);
        return file;
    }

    private static boolean closeDialog(String title, int tries) throws Exception
    {
        // An array so the lambda can set the flag, since lambdas capture only effectively final
        // locals.
        boolean[] closed = {false};
        // Polls every 100 ms, so 300 tries wait about 30 seconds and 1 try about 100 ms.
        while (tries-- > 0 && !closed[0])
        {
            Thread.sleep(100);
            // Shells may only be read and closed on the UI thread, hence syncExec.
            Display.getDefault().syncExec(() -> {
                for (Shell shell : Display.getDefault().getShells())
                {
                    if (title.equals(shell.getText()))
                    {
                        shell.close();
                        closed[0] = true;
                    }
                }
            });
        }
        return closed[0];
    }

    @Test
    public void actionNeedsFileAndModelAndHasIcon() throws Exception
    {
        IFile file = save(0);
        assertTrue(new ValidateAction(file, model).isEnabled());
        assertFalse(new ValidateAction(null, model).isEnabled());
        assertFalse(new ValidateAction(file, null).isEnabled());
        // Loading the image data at zoom 100 shows the icon file resolves, not only that a
        // descriptor exists.
        assertNotNull(new ValidateAction(file, model).getImageDescriptor().getImageData(100));
    }

    @Test
    public void validModelClearsOldMarkersAndSaysValid() throws Exception
    {
        IFile file = save(0);
        IMarker old = file.createMarker(EValidator.MARKER);
        new ValidateAction(file, model).run();
        assertTrue(closeDialog("Validation successfull", 300)); //$NON-NLS-1$
        assertFalse(old.exists());
    }

    @Test
    public void cancelledValidationKeepsMarkersAndShowsNothing() throws Exception
    {
        IFile file = save(0);
        IMarker old = file.createMarker(EValidator.MARKER);
        NullProgressMonitor monitor = new NullProgressMonitor();
        monitor.setCanceled(true);
        // With the monitor already cancelled, the diagnostician skips every check, so the job must
        // leave the old marker and show no success dialog.
        new ValidateJob(file, model).run(monitor);
        assertFalse(closeDialog("Validation successfull", 1)); //$NON-NLS-1$
        assertTrue(old.exists());
        EObject invalid = EcoreFactory.eINSTANCE.createEClass();
        // Even a nameless class yields no child diagnostics, because the overridden validate
        // returns true at once when cancelled.
        assertTrue(new ModelValidator().validate(invalid, monitor).getChildren().isEmpty());
    }

    @Test
    public void invalidModelGetsOneMarkerPerProblem() throws Exception
    {
        // Lets the error dialog open, so closeDialog can find it by its title.
        ErrorDialog.AUTOMATED_MODE = false;
        IFile file = save(2);
        new ValidateAction(file, model).run();
        assertTrue(closeDialog("Validation errors", 300)); //$NON-NLS-1$
        IMarker[] markers = file.findMarkers(EValidator.MARKER, true, IResource.DEPTH_ZERO);
        assertEquals(2, markers.length);
        for (IMarker marker : markers)
        {
            assertEquals("The name 'null' is not well formed", //$NON-NLS-1$
                    marker.getAttribute(IMarker.MESSAGE));
            assertEquals(IMarker.SEVERITY_ERROR, marker.getAttribute(IMarker.SEVERITY));
        }
        List<EOperation> operations = model.getEOperations();
        // Compared as sets because marker order is not fixed; each marker must point at a
        // different unnamed operation.
        assertEquals(
                Set.of(EcoreUtil.getURI(operations.get(0)).toString(), EcoreUtil.getURI(operations.get(1)).toString()),
                Set.of(markers[0].getAttribute(EValidator.URI_ATTRIBUTE), markers[1].getAttribute(EValidator.URI_ATTRIBUTE)));
    }
}
