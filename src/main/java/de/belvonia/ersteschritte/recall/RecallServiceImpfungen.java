package de.belvonia.ersteschritte.recall;

/*******************************************************************************
 * Notification Service for Impfungen
 ******************************************************************************/
public class RecallServiceImpfungen extends RecallService
{

}
