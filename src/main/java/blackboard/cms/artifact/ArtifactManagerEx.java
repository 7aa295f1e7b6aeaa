/*
 * Adds to the artifact manager an override of the save validator and a path check that throws
 * SaveArtifactException.
 */
package blackboard.cms.artifact;

import com.bridelin.security.api.Context;

public interface ArtifactManagerEx extends ArtifactManager {

    /**
     * Override the artifact saving validator.
     */
    public void overrideCanSaveArtifact();

    public void verifyFilePath(String path, Context ctx)
            throws SaveArtifactException;

}
