package de.belvonia.ersteschritte.recall;

/*******************************************************************************
 * Notification Service for U3
 ******************************************************************************/
public class RecallServiceU3 extends RecallService
{

}
