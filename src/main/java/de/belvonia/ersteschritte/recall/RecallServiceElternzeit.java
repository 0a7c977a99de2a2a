package de.belvonia.ersteschritte.recall;

/*******************************************************************************
 * Notification Service for Elternzeit
 ******************************************************************************/
public class RecallServiceElternzeit extends RecallService
{

}
