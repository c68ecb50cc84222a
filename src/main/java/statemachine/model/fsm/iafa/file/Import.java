/*
 * Reads a file's lines with IO.readSmallTextFile and passes them to Dot.importIaFaModel, returning
 * whatever model that produces.
 */
package statemachine.model.fsm.iafa.file;

import java.util.List;

import statemachine.model.fsm.iafa.IaFaNonDetModel;
import statemachine.model.fsm.iafa.format.Dot;
import statemachine.util.IO;

public class Import {

	public static IaFaNonDetModel dot2IaFaModel(String filename){
		List<String> lines = IO.readSmallTextFile(filename);
		return Dot.importIaFaModel(lines);
	}
}
