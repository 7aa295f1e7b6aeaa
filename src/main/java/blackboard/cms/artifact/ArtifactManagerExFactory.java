/*
 * Each getInstance call wraps a newly created ArtifactManagerImpl through
 * TransactionInterfaceFactory and casts the result to ArtifactManagerEx.
 */
package blackboard.cms.artifact;

import blackboard.cms.artifact.impl.ArtifactManagerImpl;
import blackboard.db.TransactionInterfaceFactory;

public class ArtifactManagerExFactory {
    public static ArtifactManagerEx getInstance() {
        return (ArtifactManagerEx) TransactionInterfaceFactory.getInstance(ArtifactManagerEx.class, new ArtifactManagerImpl());
    }
}
