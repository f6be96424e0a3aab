SELECT tipo, idcategoria, idsubcategoria FROM orcamentos
 WHERE nullif(idsubcategoria, '') IS NOT NULL
   AND ((tipo = 'DESPESA' AND idsubcategoria NOT IN (SELECT id FROM subcat_despesas WHERE idcategoria = orcamentos.idcategoria))
     OR (tipo = 'RECEITA' AND idsubcategoria NOT IN (SELECT id FROM subcat_receitas WHERE idcategoria = orcamentos.idcategoria)))
