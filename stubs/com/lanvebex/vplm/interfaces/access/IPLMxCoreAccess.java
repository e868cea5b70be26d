// Stand-in for the PLM platform's core access: reads references of the server.
package com.lanvebex.vplm.interfaces.access;

import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;

import java.util.Vector;

public interface IPLMxCoreAccess
{
  /** Every reference of that Type. */
  Vector getReferences (String type);

  /** The reference with that PLMID, or null. */
  PLMxReferenceEntity getReference (String plmId);
}
