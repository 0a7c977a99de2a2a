package de.belvonia.ersteschritte.recall;

/*******************************************************************************
 * Notification Service for U4
 ******************************************************************************/
public class RecallServiceU4 extends RecallService
{

}
