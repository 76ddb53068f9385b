package com.mironia;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;

public class AdvancedSettingsDialog extends Dialog 
{
	/**
	 * The caller's list itself is kept, not a copy, so addParameter and removeParameter change
	 * that same list. It must be set before either of them is called.
	 */
	private ArrayList<ParametricValue> parameters; // Liste des paramètres, fournie par updateParameterList()
	
	private Spinner mSpinner; // Menu deroulant permettant de choisir le parametre à modifier
	private ArrayAdapter<ParametricValue> mAdapter; // Adaptateur permettant de remplir le spinner avec la liste des paramètres
	private LinearLayout specificParameterLayout; // Layout dans lequel ajouter l'interface du paramètre choisi dans le spinner
	/**
	 * -1 means nothing is selected. Otherwise this is an index into parameters, kept in step with
	 * the spinner by the listener below and by addParameter and removeParameter.
	 */
	private int selection = -1; // Index du paramètre selectionné dans le spinner
	
	
	// Constructeur
	// Contient le callback de sélection du paramètre dans le spinner
	public AdvancedSettingsDialog(Context context) 
	{
		super(context);
		
		getWindow().setBackgroundDrawable(new ColorDrawable(0xA0000000));
        setTitle(Util.editorActivity.getResources().getString(R.string.advanced_settings_title));
        setContentView(R.layout.dialog_advanced_settings);

        mSpinner = (Spinner) this.findViewById(R.id.spinner);
        specificParameterLayout = (LinearLayout) this.findViewById(R.id.receptorLayout);
        
        
        /* Callback en fonction du parametre choisi dans le spinner*/
        
        mSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
        {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
			{			
				// pos comes from an adapter built over this same list, so it is a valid index into
				// parameters.
				setParameterLayout(parameters.get(pos));
				selection = pos;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{ 
				specificParameterLayout.removeAllViews(); // Si aucun paramètre selectionné, on retire toutes les vues
				selection = -1;
			}
        	
        });
        
        
        
        /* Callback sur le bouton valider */
        
        Button doneButton = (Button) this.findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{  
			   // cancel() fires any cancel listener and then dismisses the dialog.
			   cancel();   
			}
		});        
	}
	
	public void updateParameterList(ArrayList<ParametricValue> parametersList)
	{
		parameters = parametersList;
		updateLayout();
	}
	
	
	// Enleve les parameterLayout affichés/instanciés
	private void clearParameterLayout()
	{
		// Libère chaque ParameterLayout affiché
		for(int i = 0; i< specificParameterLayout.getChildCount(); i++){
			((ParameterLayout)specificParameterLayout.getChildAt(i)).release();
		}		
		
		// Children are released before they are detached. Every child is cast to ParameterLayout
		// above, so only ParameterLayout views may be added to this layout.
		specificParameterLayout.removeAllViews();
	}
	
	
	// Met l'interface graphique du parametre passé en parametre dans le layout
	private void setParameterLayout(ParametricValue parameter)
	{
		// Clearing first means at most one parameter layout is shown at a time.
		clearParameterLayout(); // On retire tous les Parameterlayout affichés
		
		specificParameterLayout.addView(parameter.getSettingsLayout()); // On recupère le layout associé à ce parametre
	}

	
	// Mise à jour de la liste et affichages des éléments
	private void updateLayout()
	{		
		mAdapter = new ArrayAdapter<ParametricValue>(Util.editorActivity, R.layout.spinner_selected_item_style, parameters);
		mAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_style);
        mSpinner.setAdapter(mAdapter); // On remplit le spinner
		
		if(parameters.size() > 0) // si la liste n'est pas vide, parametres a modifier
		{
			setParameterLayout(parameters.get(0));
			selection = 0;
		}
		else // Sinon on retire les layouts affichés
		{
			clearParameterLayout();
			selection = -1;
		}
	}
	
	
	// Ajoute un paramètre à la liste
	public void addParameter(ParametricValue param)
	{		
		parameters.add(param);
		
		int sel = selection;
		// For example, the first add into an empty list turns -1 into 0, which is the new item.
		if(sel == -1) sel = 0; // Si aucun item n'était selectionné on selectionne le premier
		
		mAdapter = new ArrayAdapter<ParametricValue>(Util.editorActivity, R.layout.spinner_selected_item_style, parameters);
		mAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_style);
		// A new adapter is built over the changed list, and the spinner is then pointed back at
		// the kept index.
		mSpinner.setAdapter(mAdapter); // On remplit avec la nouvelle liste
		
		
		selection = sel; // On conserve l'ancien item selectionné
		
		mSpinner.setSelection(sel);
		setParameterLayout(parameters.get(sel)); // On ajoute l'interface graphique du paramètre à l'index de selection antérieure
	}
	
	
	// Retire un parametre de la liste
	public void removeParameter(ParametricValue param)
	{
		int sel = selection; // On conserve l'index de selection antérieur
		
		// Indique si c'est le paramètre à enlever qui était selectionné
		boolean wasSelected = sel >= 0 && sel < parameters.size() && param == parameters.get(sel);
				
		// If param is not in the list, the list is unchanged and the old index stays in use.
		int index = parameters.indexOf(param);
		parameters.remove(param); // On l'enleve de la liste locale
		// An earlier item removed moves the selected one down by one, and the index follows it.
		if(index >= 0 && index < sel) sel--;
		
		// The index is also reset when it lies past the end.
		if(wasSelected || sel >= parameters.size()) // Si c'est le paramètre à enlever qui était selectionné
		{	
			
			if(parameters.size() > 0) // et que ce n'est pas le seul paramètre de la liste 
			{
				sel = 0; // On selectionne le premier parametre de  la liste
			}
			else
			{
				sel = -1;
			}		
		}
		
		
		
		mAdapter = new ArrayAdapter<ParametricValue>(Util.editorActivity, R.layout.spinner_selected_item_style, parameters);
		mAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_style);
		mSpinner.setAdapter(mAdapter); // On remplit le spinner avec la nouvelle liste (sans le parametre enlevé)
		
		selection = sel; // On conserve l'ancien item selectionné

		if(sel>=0)
		{
		mSpinner.setSelection(sel);
		setParameterLayout(parameters.get(sel)); // On ajoute l'interface graphique du paramètre selectionné
		}
		else
		{
			clearParameterLayout();
		}

			
		
	}
	
}
