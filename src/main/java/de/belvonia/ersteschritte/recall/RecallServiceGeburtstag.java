package de.belvonia.ersteschritte.recall;

/*******************************************************************************
 * Notification Service for Geburtstag
 ******************************************************************************/
public class RecallServiceGeburtstag extends RecallService
{

}
