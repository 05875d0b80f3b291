package za.co.braletix.familyalert;

// The element type of the lists that parseJSON returns.
public class Users {
}
