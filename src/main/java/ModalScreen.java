import javax.microedition.lcdui.Graphics;

//## Les classes que c'est utilise comme une capable d'autre détecte les cas :
//## 		On vient d'appele (reset)
//## 		On doit s'afficher sur l'ecran mobile. (en cas qu'est active) (paint)
//## 		On doit executer selon la touche préssé (handleInput)
public interface ModalScreen {

	//## Définir ces attributs de baseScreen (utilité différente selon le cas)
	public void reset();
	
	//## Cas de l'execution quand on façe event
	//## Retourne 0 si aucune action, sinon le code de l'action choisie
	public int handleInput();
	
	//## Cas d'afficher la fenètre dans l'ecran mobile
	void paint(Graphics g);

}
