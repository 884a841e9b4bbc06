package org.belvafen.validation.ui.internal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The activator of the validation plug-in.
 */
public class ValidationUIPlugin extends AbstractUIPlugin
{
    private static ValidationUIPlugin plugin;

    /**
     * Keeps the shared instance.
     */
    public ValidationUIPlugin()
    {
        plugin = this;
    }

    /**
     * Returns the image descriptor of an image file of this plug-in.
     * 
     * @param path the image's path, relative to the plug-in's root
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String path)
    {
        return imageDescriptorFromPlugin("org.belvafen.validation", path); //$NON-NLS-1$
    }

    /**
     * Writes the exception's status to this plug-in's log.
     * 
     * @param exception the exception to log
     */
    public static void log(CoreException exception)
    {
        plugin.getLog().log(exception.getStatus());
    }
}
