package de.belvonia.ersteschritte.recall;

/*******************************************************************************
 * Notification Service for Teilimpfung
 ******************************************************************************/
public class RecallServiceTeilimpfung extends RecallService
{

}
