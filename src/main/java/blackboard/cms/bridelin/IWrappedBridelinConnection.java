/*
 * A context whose forceCommitContext commits even where commitContext would skip.
 */
package blackboard.cms.bridelin;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;

public interface IWrappedBridelinConnection extends Context
{

  public void forceCommitContext() throws BridelinException;

}
