/*
 * Serializable holder for the ABC section's current letter and entry id, both null until set, so
 * the pair can be stored in a Bundle.
 */
package de.belvonia.ersteschritte.abc;

import java.io.Serializable;

public class AbcArguments implements Serializable
{

   private String currentLetter = null;
   private Long currentId = null;

   public Long getCurrentId()
   {
      return currentId;
   }

   public void setCurrentId(Long currentId)
   {
      this.currentId = currentId;
   }

   public String getCurrentLetter()
   {
      return currentLetter;
   }

   public void setCurrentLetter(String currentLetter)
   {
      this.currentLetter = currentLetter;
   }

}
